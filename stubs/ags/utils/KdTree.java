// Stand-in for the outside nearest-neighbour library ags.utils (not served by any registry): only
// the members that the robot calls, written from those calls. It searches its points one by one.
package ags.utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;

public abstract class KdTree
{
	private final int sizeLimit;
	private final Deque<Entry> points = new ArrayDeque<Entry>();

	protected KdTree(int dimensions, int sizeLimit)
	{
		this.sizeLimit = sizeLimit;
	}

	protected abstract double distance(double[] p1, double[] p2);

	/** Adds a point; past the size limit the oldest point is dropped. */
	public void a(double[] point, Object value)
	{
		points.addLast(new Entry(point, 0, value));
		if (points.size() > sizeLimit)
			points.removeFirst();
	}

	/** The {@code count} nearest points to {@code point}, farthest first. */
	public List a(double[] point, int count, boolean unused)
	{
		List<Entry> nearest = new ArrayList<Entry>(points.size());
		for (Entry e : points)
			nearest.add(new Entry(e.point, distance(point, e.point), e.a));
		Collections.sort(nearest, new Comparator<Entry>()
		{
			public int compare(Entry e1, Entry e2)
			{
				return Double.compare(e2.if_, e1.if_);
			}
		});
		return new ArrayList<Entry>(nearest.subList(Math.max(0, nearest.size() - count), nearest.size()));
	}

	/** A found point: {@code if_} is its distance to the query, {@code a} its value. */
	public static class Entry
	{
		final double[] point;
		public final double if_;
		public final Object a;

		Entry(double[] point, double distance, Object value)
		{
			this.point = point;
			this.if_ = distance;
			this.a = value;
		}
	}

	/** Squared Euclidean distance. */
	public static class SqrElucid extends KdTree
	{
		public SqrElucid(int dimensions, int sizeLimit)
		{
			super(dimensions, sizeLimit);
		}

		protected double distance(double[] p1, double[] p2)
		{
			double d = 0;
			for (int i = 0; i < p1.length; i++)
				d += (p1[i] - p2[i]) * (p1[i] - p2[i]);
			return d;
		}
	}
}
