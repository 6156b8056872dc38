/*
 * Holds one resolved activity and the weight that ranks it within an ActivityChooserModel. The
 * weight is public and starts at 0.0. compareTo puts heavier entries first, and equals and
 * hashCode agree because both read the same float bits.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

/**
 * Pairs a ResolveInfo with a weight; ordering, equality and the hash use only the weight.
 */
public final class ActivityResolveInfo
  implements Comparable
{
  final ActivityChooserModel group;
  public final ResolveInfo resolveInfo;
  public float weight;

  /**
   * The weight stays at 0.0 until it is set from outside.
   */
  public ActivityResolveInfo(ActivityChooserModel group, ResolveInfo resolveInfo)
  {
    this.resolveInfo = resolveInfo;
    this.group = group;
  }

  @Override
  public final int compareTo(Object other)
  {
    int weightBits = Float.floatToIntBits(this.weight);
    int otherWeightBits = Float.floatToIntBits(((ActivityResolveInfo)other).weight);
    // Orders by descending weight using raw bit patterns, which for non-negative floats order like
    // the values, e.g. 2.0 sorts before 1.0.
    return otherWeightBits - weightBits;
  }

  @Override
  public final boolean equals(Object other)
  {
    // Two entries for different activities with the same weight are equal here. floatToIntBits
    // makes NaN equal to NaN but keeps 0.0 and -0.0 apart.
    boolean equal = true;
    if (this != other)
    {
      if (other == null)
        equal = false;
      else if (getClass() != other.getClass())
        equal = false;
      else if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(((ActivityResolveInfo)other).weight))
        equal = false;
    }
    return equal;
  }

  @Override
  public final int hashCode()
  {
    // Built from the same bits that equals compares, so equal weights give equal hashes.
    return Float.floatToIntBits(this.weight) + 31;
  }

  @Override
  public final String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("[");
    builder.append("resolveInfo:").append(this.resolveInfo.toString());
    // BigDecimal prints the float's exact binary value, e.g. 0.1f shows as
    // 0.100000001490116119384765625.
    builder.append("; weight:").append(new BigDecimal(this.weight));
    builder.append("]");
    return builder.toString();
  }
}
