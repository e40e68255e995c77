/**
 * Keys for the canvas a GameThread drives: the key pressed since the last frame.
 */
public class InputState {
	/**
	 * MainMidlet.show replaces the whole object, so a key pressed on the old canvas does not carry
	 * over.
	 */
	public int	pressedKey;
}
