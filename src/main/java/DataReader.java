import java.util.Hashtable;

/**
 * Reads a plain UTF-8 data file of "key=value" lines. Lines under a "[name]" header belong to
 * that handset; the reader keeps the lines before any header and those of its own handset.
 */
public class DataReader {
	private Hashtable	entries	= new Hashtable();

	public DataReader(String path, String handset) {
		String[] lines = GameBase.readTextFile(path, 0);
		// Lines before the first header count for every handset.
		boolean own = true;
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			if (line.startsWith("[")) {
				// Each header decides on its own, so lines under another handset's header are
				// skipped until this handset's header comes again.
				own = line.equals("[" + handset + "]");
			} else if (own && line.indexOf('=') > 0) {
				int eq = line.indexOf('=');
				entries.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		}
	}

	private String get(String key) {
		String value = (String) entries.get(key);
		if (value == null) {
			// A missing key reads as "", which getInt turns into 0.
			return "";
		}
		// "\n" in a value stands for a line break
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			if (value.charAt(i) == '\\' && i + 1 < value.length() && value.charAt(i + 1) == 'n') {
				sb.append('\n');
				i++;
			} else {
				sb.append(value.charAt(i));
			}
		}
		return sb.toString();
	}

	private int getInt(String key) {
		try {
			return Integer.parseInt(get(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getText(int i) {
		return get("text." + i);
	}

	public String getMessage(int i) {
		return get("message." + i);
	}

	public String getNumber(int i) {
		return get("number." + i);
	}

	public String getServiceNumber() {
		return get("service");
	}

	/**
	 * The "table" entry: rows split by ';', numbers by ','.
	 */
	public int[][] getTable() {
		// An empty or missing entry gives no rows; a cell that is not a number throws.
		String[] rows = GameBase.splitText(get("table"), ';');
		int[][] table = new int[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			String[] cells = GameBase.splitText(rows[i], ',');
			table[i] = new int[cells.length];
			for (int j = 0; j < cells.length; j++) {
				table[i][j] = Integer.parseInt(cells[j].trim());
			}
		}
		return table;
	}

	public boolean isBillingOn() {
		// Only the value 1 turns billing on; a missing or non-numeric entry is off.
		return getInt("billing") == 1;
	}

	public boolean isExitLinkOn() {
		return getInt("exitlink") == 1;
	}

	public String getExitText() {
		return get("exit");
	}

	public String getUrl() {
		return get("url");
	}

	public String getAboutText() {
		return get("about");
	}

	public int getTotalFee() {
		return getInt("total");
	}

	public int getMessageFee() {
		return getInt("fee");
	}
}
