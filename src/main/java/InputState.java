/**
 * Keys for the canvas a GameThread drives: the key pressed since the last frame and the key held.
 */
public class InputState {
	public int	pressedKey;
	public int	heldKey;
}
