import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Sound effects of the mahjong screen: plays "/s<id>.mid" once while the sound is on.
 */
public class AudioPlayer {
	private Player	player;

	public void play(int id) {
		if (!GameData.soundOn) {
			return;
		}
		// Closing the last effect first means a new one cuts it off and only one player is ever
		// held.
		stop();
		try {
			player = Manager.createPlayer(AudioPlayer.class.getResourceAsStream("/s" + id + ".mid"), "audio/midi");
			player.start();
		} catch (Exception e) {
			player = null;
		}
	}

	public void stop() {
		if (player != null) {
			player.close();
			player = null;
		}
	}
}
