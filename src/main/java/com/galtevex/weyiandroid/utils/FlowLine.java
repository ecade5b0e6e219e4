package com.galtevex.weyiandroid.utils;

/**
 * Encapsulates the state of a single line in the {@link FlowLayout}.
 */
final class FlowLine
{
	final FlowLayout layout;
	/** the maximum allowed line width */
	private final int maxWidth;
	/** whether to wrap lines or not */
	private final int wrapEnabled;
	/** the actually computed line height */
	int maxLineHeight;
	/** the actually used line width */
	private int usedWidth;

	/**
	 *Create a new line with the specified configuration.
	 *
	 *@param  layout        the calling {@link FlowLayout} instance
	 *@param  maxWidth      the maximum allowed line width
	 *@param  wrapEnabled   whether wrapping lines
	 */
	public FlowLine(FlowLayout layout, int maxWidth, int wrapEnabled)
	{
		this.layout = layout;
		this.maxWidth = maxWidth;
		this.wrapEnabled = wrapEnabled;
	}

	/**
	 * Returns the actual height of the line.
	 *
	 *@return    the actual line used height.
	 */
	public int getMaxLineHeight()
	{
		return maxLineHeight;
	}

	/**
	 * Return the actually width used to display the line.
	 *
	 *@return    the used line width
	 */
	public int getUsedWidth()
	{
		return usedWidth;
	}

	/**
	 * Check if adding a view of the specified width would exceed the
	 * maximum allowed line width while wrapping is enabled.
	 *
	 *@param  width  the width of the view
	 *@return        true if wrapping is enabled and the view exceeds the line width, else false
	 */
	public boolean exceedsLine(final int width)
	{
		// Example: maxWidth 300, usedWidth 200, spacing 10 and a 100 px view give 310, so this
		// returns true. With wrapEnabled 0 it is always false.
		return wrapEnabled != 0 && measureWidth(width) > maxWidth;
	}

	/**
	 * Add a view of the specified size to the line and compute
	 * the new line actual width.
	 *
	 *@param  viewWidth   the width of the view
	 *@param  viewHeight  the height of the view
	 */
	public void addToLine(int viewWidth, int viewHeight)
	{
		// usedWidth only grows as views are added. The line height is the tallest view added so
		// far.
		usedWidth = measureWidth(viewWidth);
		maxLineHeight = Math.max(maxLineHeight, viewHeight);
	}

	/**
	 * Compute the new line actual width if a view of the
	 * specified width is added.
	 *
	 *@param  viewWidth The new width
	 *@return        the computed line actual width
	 */
	private int measureWidth(final int viewWidth)
	{
		int aux = viewWidth;
		// The first view on a line adds no spacing. An 80 px view gives 80, then a 50 px view with
		// spacing 10 gives 140.
		if(usedWidth != 0)
		{
			aux = usedWidth + viewWidth + layout.horizontalSpacing;
		}
		return aux;
	}
}
