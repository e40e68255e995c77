/**
 * The frames of an animated resource: the cell size of its image strip and, for each action,
 * the cells it shows in turn.
 */
public class FrameSet {
	public int		cellWidth;
	public int		cellHeight;
	/**
	 * frameCounts[i] is always frames[i].length, as getFrames fills both.
	 */
	public int[]	frameCounts;
	public int[][]	frames;
}
