/*
 * Holds two long bounds, start and end, fixed once at construction.
 */
package app.range;

public final class LongRange
{
     public final long start, end;
     public LongRange( long s, long e, int m ) {
          start = s;
          end = e;
     }
}
