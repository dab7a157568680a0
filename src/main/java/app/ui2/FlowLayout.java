/*
 * ViewGroup that places children from the start edge and wraps to a new row when the next child
 * would pass the end padding, unless singleLine is set. onMeasure sizes the group with the same
 * wrapping rule against the measure spec width. onLayout then positions each child, counts rows
 * into rowCount and tags every child with its zero-based row index, or -1 when it is GONE.
 * itemSpacing separates children within a row and lineSpacing separates rows.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;

import com.rallerex.vyprvpn.app.R;

public class FlowLayout
  extends ViewGroup
{
  public int itemSpacing;
  public int lineSpacing;
  public int rowCount;
  public boolean singleLine;
  
  protected FlowLayout()
  {
    super(null);
  }
  
  public boolean isSingleLine()
  {
    return singleLine;
  }
  
  public int getItemSpacing()
  {
    return itemSpacing;
  }
  
  public int getLineSpacing()
  {
    return lineSpacing;
  }
  
  public int getRowCount()
  {
    return rowCount;
  }
  
  @Override
  public final void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    if (getChildCount() == 0)
    {
      rowCount = 0;
      return;
    }
    // Any child, even when all of them are GONE, starts the count at one row.
    rowCount = 1;
    // Value 1 is View.LAYOUT_DIRECTION_RTL. In RTL the start padding is the right padding, and the
    // boxes are mirrored at layout time.
    boolean isRtl = getLayoutDirection() == 1;
    int paddingStart;
    if (isRtl) {
      paddingStart = getPaddingRight();
    } else {
      paddingStart = getPaddingLeft();
    }
    int paddingEnd;
    if (isRtl) {
      paddingEnd = getPaddingLeft();
    } else {
      paddingEnd = getPaddingRight();
    }
    // childBottom holds the bottom of the last placed child, so a new row begins lineSpacing below
    // it.
    int childBottom = getPaddingTop();
    int childStart = paddingStart;
    int childTop = childBottom;
    for (int index = 0; index < getChildCount(); index++)
    {
      View child = getChildAt(index);
      // 8 is View.GONE. Such children take no space and get row index -1.
      if (child.getVisibility() == 8)
      {
        child.setTag(R.id.row_index_key, Integer.valueOf(-1));
        continue;
      }
      ViewGroup.LayoutParams params = child.getLayoutParams();
      int marginStart;
      int marginEnd;
      if ((params instanceof ViewGroup.MarginLayoutParams))
      {
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)params;
        marginStart = marginParams.getMarginStart();
        marginEnd = marginParams.getMarginEnd();
      }
      else
      {
        marginEnd = 0;
        marginStart = 0;
      }
      int childEnd = childStart + marginStart + child.getMeasuredWidth();
      int width = right - left;
      // Move to the next row when the child would reach into the end padding.
      if ((!singleLine) && (childEnd > width - paddingEnd))
      {
        // With width 300, paddings of 10, children 100 wide, itemSpacing 8 and no margins, the
        // first two children end at 110 and 218. The third would end at 326, past 290, so it
        // restarts at 10 on row 2.
        childEnd = paddingStart + marginStart + child.getMeasuredWidth();
        childTop = childBottom + lineSpacing;
        rowCount += 1;
        childStart = paddingStart;
      }
      child.setTag(R.id.row_index_key, Integer.valueOf(rowCount - 1));
      childBottom = childTop + child.getMeasuredHeight();
      if (isRtl) {
        // Mirrors the LTR box about the view width, so in that example the first child spans 190
        // to 290.
        child.layout(width - childEnd, childTop, width - childStart - marginStart, childBottom);
      } else {
        child.layout(childStart + marginStart, childTop, childEnd, childBottom);
      }
      // Advances past the child, both of its margins and itemSpacing, to where the next child's
      // start margin begins.
      childStart += child.getMeasuredWidth() + marginStart + marginEnd + itemSpacing;
    }
  }
  
  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int width = View.MeasureSpec.getSize(widthMeasureSpec);
    int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
    int height = View.MeasureSpec.getSize(heightMeasureSpec);
    int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
    int maxWidth;
    // Integer.MIN_VALUE is AT_MOST and 1073741824 is EXACTLY. Under UNSPECIFIED the limit becomes
    // Integer.MAX_VALUE, so the measure pass never wraps.
    if ((widthMode != Integer.MIN_VALUE) && (widthMode != 1073741824)) {
      maxWidth = Integer.MAX_VALUE;
    } else {
      maxWidth = width;
    }
    int childLeft = getPaddingLeft();
    int childBottom = getPaddingTop();
    int maxRight = maxWidth - getPaddingRight();
    int childTop = childBottom;
    int maxChildRight = 0;
    for (int index = 0; index < getChildCount(); index++)
    {
      View child = getChildAt(index);
      if (child.getVisibility() != 8)
      {
        measureChild(child, widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams params = child.getLayoutParams();
        int leftMargin;
        int rightMargin;
        if ((params instanceof ViewGroup.MarginLayoutParams))
        {
          ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)params;
          leftMargin = marginParams.leftMargin;
          rightMargin = marginParams.rightMargin;
        }
        else
        {
          rightMargin = 0;
          leftMargin = 0;
        }
        // Wraps on the same kind of test as onLayout, but against the spec width and the physical
        // left and right padding and margins.
        if ((childLeft + leftMargin + child.getMeasuredWidth() > maxRight) && (!isSingleLine()))
        {
          childLeft = getPaddingLeft();
          childTop = childBottom + lineSpacing;
        }
        int childRight = childLeft + leftMargin + child.getMeasuredWidth();
        childBottom = childTop + child.getMeasuredHeight();
        if (childRight > maxChildRight) {
          maxChildRight = childRight;
        }
        childLeft += leftMargin + rightMargin + child.getMeasuredWidth() + itemSpacing;
        // Only the last child's right margin is added to the content width, because earlier right
        // margins are already covered by the next child's position.
        if (index == getChildCount() - 1) {
          maxChildRight += rightMargin;
        }
      }
    }
    // maxChildRight already includes the left padding, since childLeft started there, so only the
    // right padding is added.
    int measuredWidth = getPaddingRight() + maxChildRight;
    int measuredHeight = getPaddingBottom() + childBottom;
    // EXACTLY keeps the given size, AT_MOST takes the smaller of content and limit, and
    // UNSPECIFIED takes the content size. Height follows the same rule.
    if (widthMode != Integer.MIN_VALUE)
    {
      if (widthMode != 1073741824) {
        width = measuredWidth;
      }
    }
    else {
      width = Math.min(measuredWidth, width);
    }
    if (heightMode != Integer.MIN_VALUE)
    {
      if (heightMode != 1073741824) {
        height = measuredHeight;
      }
    }
    else {
      height = Math.min(measuredHeight, height);
    }
    setMeasuredDimension(width, height);
  }
  
  public void setItemSpacing(int spacing)
  {
    itemSpacing = spacing;
  }
  
  public void setLineSpacing(int spacing)
  {
    lineSpacing = spacing;
  }
  
  public void setSingleLine(boolean single)
  {
    singleLine = single;
  }
}
