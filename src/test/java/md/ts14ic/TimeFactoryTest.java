/*
 * Tests a static, settable time source: each test pins it with setClock or setNow, then checks
 * now, nowMillis, nowZoned, nowOffset or clock against one fixed instant. Because the pinned clock
 * is static state shared by all tests, tearDown resets it after each one.
 */
package md.ts14ic;

import org.junit.After;
import org.junit.Test;

import java.time.Clock;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

public class TimeFactoryTest {
    /**
     * 08:15Z is 10:15 at +02:00, which is also Europe/Chisinau's offset in December, so the local
     * times in the setNow tests map back to this instant.
     */
    private static final Instant INSTANT = Instant.parse("2026-12-10T08:15:00Z");

    @After
    public void tearDown() {
        // Without this, a clock pinned by one test would leak into whichever test runs next.
        TimeFactory.reset();
    }

    @Test
    public void nowReadsTheClock() {
        TimeFactory.setClock(Clock.fixed(INSTANT, ZoneOffset.UTC));
        assertEquals(INSTANT, TimeFactory.now());
        assertEquals(INSTANT.toEpochMilli(), TimeFactory.nowMillis());
    }

    @Test
    public void nowZonedGivesTheInstantAtTheZone() {
        TimeFactory.setNow(INSTANT.atZone(ZoneOffset.UTC));
        ZoneId zone = ZoneId.of("Europe/Chisinau");
        assertEquals(INSTANT.atZone(zone), TimeFactory.nowZoned(zone));
        assertEquals(INSTANT.atZone(zone), TimeFactory.nowZoned("Europe/Chisinau"));
    }

    @Test
    public void nowOffsetGivesTheInstantAtTheOffset() {
        TimeFactory.setNow(INSTANT.atZone(ZoneOffset.UTC));
        ZoneOffset offset = ZoneOffset.ofHoursMinutes(5, 30);
        assertEquals(INSTANT.atOffset(offset), TimeFactory.nowOffset(offset));
        assertEquals(INSTANT.atOffset(offset), TimeFactory.nowOffset("+05:30"));
    }

    @Test
    public void setClockRefusesNull() {
        Clock clock = Clock.fixed(INSTANT, ZoneOffset.UTC);
        TimeFactory.setClock(clock);
        // After the rejected null, the earlier clock must still be the one in place.
        NullPointerException e = assertThrows(NullPointerException.class, () -> TimeFactory.setClock(null));
        assertEquals("clock must be non-null", e.getMessage());
        assertSame(clock, TimeFactory.clock());
    }

    @Test
    public void setNowParsesBothFormatsToUtc() {
        // Space-separated form without seconds: 10:15 at +02:00 must become 08:15Z, held by a
        // clock whose zone is UTC.
        TimeFactory.setNow("2026-12-10 10:15+02:00");
        assertEquals(INSTANT, TimeFactory.now());
        assertEquals(ZoneOffset.UTC, TimeFactory.clock().getZone());

        // ISO form with a T, seconds and fraction; the milliseconds must survive the offset shift.
        TimeFactory.setNow("2026-12-10T10:15:30.123+02:00");
        assertEquals(Instant.parse("2026-12-10T08:15:30.123Z"), TimeFactory.now());
    }

    @Test
    public void setNowRefusesOtherText() {
        TimeFactory.setNow(INSTANT.atZone(ZoneOffset.UTC));
        // Text with no offset cannot name an instant, so it must throw and leave the pinned time
        // untouched.
        assertThrows(DateTimeParseException.class, () -> TimeFactory.setNow("2026-12-10 10:15"));
        assertEquals(INSTANT, TimeFactory.now());
    }

    @Test
    public void setNowPinsATemporal() {
        TimeFactory.setNow(ZonedDateTime.of(2026, 12, 10, 10, 15, 0, 0, ZoneId.of("Europe/Chisinau")));
        assertEquals(INSTANT, TimeFactory.now());
        // A LocalDateTime has no zone or offset, so no instant can be derived from it.
        assertThrows(DateTimeException.class, () -> TimeFactory.setNow(LocalDateTime.now()));
    }

    @Test
    public void resetReturnsToTheSystemUtcClock() {
        TimeFactory.setNow("2000-01-01 00:00Z");
        TimeFactory.reset();
        assertEquals(ZoneOffset.UTC, TimeFactory.clock().getZone());
        // The system clock is assumed never to read exactly the instant pinned before the reset.
        assertNotEquals(Instant.parse("2000-01-01T00:00:00Z"), TimeFactory.now());
    }
}
