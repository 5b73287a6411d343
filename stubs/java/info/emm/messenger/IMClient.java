package info.emm.messenger;

/**
 * Stand-in for the client of the outside IM SDK (info.emm.messenger), which no package registry
 * serves. Sending a message puts it into its conversation in ChatManager; nothing reaches a
 * network and nothing is received.
 */
public class IMClient {

	private static final IMClient sInstance = new IMClient();

	public static IMClient getInstance() {
		return sInstance;
	}

	public void SendMessage(MQ.VYMessage message) {
		ChatManager.getInstance().addMessage(message);
	}
}
