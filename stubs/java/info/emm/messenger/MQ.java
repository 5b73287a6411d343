package info.emm.messenger;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the message classes of the outside IM SDK (info.emm.messenger), which no package
 * registry serves. It holds just what the app builds: a message with a type, a chat type, a
 * receiver and text bodies.
 */
public class MQ {

	public static class VYMessage {

		public enum Type {
			TEXT
		}

		public enum ChatType {
			CHATTYPE_SINGLE, CHATTYPE_GROUP
		}

		private Type type;
		private ChatType chatType = ChatType.CHATTYPE_SINGLE;
		private String to;
		private List<VYMessageBody> bodies = new ArrayList<VYMessageBody>();

		private VYMessage(Type type) {
			this.type = type;
		}

		public static VYMessage createSendMessage(Type type) {
			return new VYMessage(type);
		}

		public void addBody(VYMessageBody body) {
			bodies.add(body);
		}

		public void setChatType(ChatType chatType) {
			this.chatType = chatType;
		}

		public ChatType getChatType() {
			return chatType;
		}

		public void setTo(String to) {
			this.to = to;
		}

		public String getTo() {
			return to;
		}

		/** The text of the message's text bodies. */
		public String getText() {
			StringBuilder text = new StringBuilder();
			for (VYMessageBody body : bodies) {
				if (body instanceof textMessageBody) {
					text.append(((textMessageBody) body).getMessage());
				}
			}
			return text.toString();
		}
	}

	public static class VYMessageBody {
	}

	public static class textMessageBody extends VYMessageBody {

		private String message;

		public textMessageBody(String message) {
			this.message = message;
		}

		public String getMessage() {
			return message;
		}
	}
}
