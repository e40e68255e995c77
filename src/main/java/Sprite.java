/**
 * A figure in the field or on a screen: its place, its animation and, for people, their money.
 * posX and posY are the point under its feet in map pixels. An odd action is drawn mirrored.
 */
public class Sprite {
	public int		id;
	public int		type;
	public int		posX;
	public int		posY;
	public int		height		= 24;
	public boolean	visible		= true;
	public int		depthRow;
	public int		depthShift;
	// 0 standing, 1 walking sideways, 2 walking up or down
	public int		motion;
	public int		actionTimer;
	public int		baseAction;
	public int		money;
	public boolean	finished;
	public boolean	loop;
	public int[]	resourceIds;
	public int		frame;
	// Where a walking sprite heads: -1, 0 or 1 on each axis
	public int		stepX;
	public int		stepY;
	/**
	 * Changed only through setAction, so frame and finished always reset with it.
	 */
	private int		action;

	public int currentAction() {
		return action;
	}

	/**
	 * A new action restarts its animation from frame 0, not finished.
	 */
	public void setAction(byte a) {
		action = a;
		frame = 0;
		finished = false;
	}
}
