import java.util.Vector;

/**
 * A growable list of lines or objects, on CLDC's Vector.
 */
public class TextList {
	private Vector	list	= new Vector();

	public void add(Object o) {
		list.addElement(o);
	}

	public Object get(int i) {
		return list.elementAt(i);
	}

	/**
	 * Later elements move down one index.
	 */
	public void remove(int i) {
		list.removeElementAt(i);
	}

	public int size() {
		return list.size();
	}

	/**
	 * array must hold at least size() elements, or Vector.copyInto throws.
	 */
	public void copyInto(Object[] array) {
		list.copyInto(array);
	}
}
