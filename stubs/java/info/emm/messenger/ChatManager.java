package info.emm.messenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the conversation store of the outside IM SDK (info.emm.messenger), which no package
 * registry serves. It keeps the messages sent in this process per conversation (the receiver's id)
 * in memory and forgets a conversation on deleteConversation; nothing reaches a network.
 */
public class ChatManager {

	private static final ChatManager sInstance = new ChatManager();

	private final Map<String, List<MQ.VYMessage>> mConversations = new HashMap<String, List<MQ.VYMessage>>();

	public static ChatManager getInstance() {
		return sInstance;
	}

	synchronized void addMessage(MQ.VYMessage message) {
		List<MQ.VYMessage> list = mConversations.get(message.getTo());
		if (list == null) {
			list = new ArrayList<MQ.VYMessage>();
			mConversations.put(message.getTo(), list);
		}
		list.add(message);
	}

	/** The messages of the conversation, oldest first, or null when there is none. */
	public synchronized List<MQ.VYMessage> getConversation(String id) {
		List<MQ.VYMessage> list = mConversations.get(id);
		return list == null ? null : new ArrayList<MQ.VYMessage>(list);
	}

	/** Drops the conversation; the SDK's flag to delete its messages too is moot here. */
	public synchronized boolean deleteConversation(String id, boolean deleteMessages) {
		return mConversations.remove(id) != null;
	}
}
