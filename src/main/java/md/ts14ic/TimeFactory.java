package md.ts14ic;

import java.time.Clock;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class TimeFactory {
    private static final List<DateTimeFormatter> FORMATS;

    static {
        List<DateTimeFormatter> formats = new ArrayList<>();
        // The offset (XXX, such as Z or +02:00) is required because it is needed to resolve an
        // Instant.
        formats.add(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm[:ss[.SSS]]XXX"));
        formats.add(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm[:ss[.SSS]]XXX"));
        FORMATS = Collections.unmodifiableList(formats);
    }

    /**
     * Volatile so that a clock swapped by setClock or reset is seen by other threads calling now.
     */
    private static volatile Clock clock = Clock.systemUTC();

    /**
     * Returns the current time.
     *
     * @return current time.
     */
    public static Instant now() {
        return Instant.now(clock);
    }

    public static long nowMillis() {
        return now().toEpochMilli();
    }

    /**
     * Returns current time at the specified zone id.
     *
     * @param zoneId zone id.
     * @return current time at the specified zone id.
     */
    public static ZonedDateTime nowZoned(ZoneId zoneId) {
        return now().atZone(zoneId);
    }

    public static ZonedDateTime nowZoned(String zoneId) {
        return nowZoned(ZoneId.of(zoneId));
    }

    /**
     * Returns current time at specified offset id.
     *
     * @param offset offset
     * @return current time at specified offset id.
     */
    public static OffsetDateTime nowOffset(ZoneOffset offset) {
        return now().atOffset(offset);
    }

    public static OffsetDateTime nowOffset(String offsetId) {
        return nowOffset(ZoneOffset.of(offsetId));
    }

    /**
     * Sets the clock.
     *
     * @param clock clock.
     */
    public static void setClock(Clock clock) {
        TimeFactory.clock = Objects.requireNonNull(clock, "clock must be non-null");
    }

    /**
     * Sets time to specified string.
     * <p>
     * String format should be {@code yyyy-MM-dd HH:mm[:ss[.SSS]]XXX} or {@code yyyy-MM-dd'T'HH:mm[:ss[.SSS]]XXX}.
     * Time will be converted to UTC zone.
     * </p>
     *
     * @param now now
     */
    public static void setNow(String now) {
        DateTimeParseException lastException = null;
        for (DateTimeFormatter format : FORMATS) {
            try {
                // The first format that parses wins and the clock is pinned there in UTC, so a
                // wall time of 10:30+02:00 becomes 08:30Z.
                setClock(Clock.fixed(format.parse(now, Instant::from), ZoneOffset.UTC));
                return;
            } catch (DateTimeParseException e) {
                lastException = e;
            }
        }
        assert lastException != null : "As long as at least one format exists, lastException will not be null";
        // Only the error from the last format tried is rethrown, so its message refers to the 'T'
        // pattern.
        throw lastException;
    }

    public static void setNow(TemporalAccessor now) {
        // Instant.from needs an instant or a date-time with an offset or zone, so a LocalDateTime
        // throws DateTimeException here.
        setClock(Clock.fixed(Instant.from(now), ZoneOffset.UTC));
    }

    public static void reset() {
        setClock(Clock.systemUTC());
    }

    public static Clock clock() {
        return clock;
    }

    private TimeFactory() {
        throw new AssertionError("Non-instantiable");
    }
}
