// Stand-in for the goome IM SDK (net.goome.im, the maker's own IM client): its constants. The numbers behind
// ChatroomMode and ConversationType are chosen here; the server's own numbering is not known.
package net.goome.im.chat;

public class GMConstant {

	public enum ChatroomMode {
		NORMAL(0), CLASSIC(1);

		private final int value;

		ChatroomMode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum ConversationType {
		CHAT(0), GROUP(1), CHATROOM(2), CLASSICROOM(3);

		private final int value;

		ConversationType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum MsgBodyType {
		TEXT, VOICE
	}

	public enum MsgDirection {
		SEND, RECEIVE
	}

	public enum MsgStatus {
		PENDING, DELIVERING, SUCCESSED, FAILED
	}

	public enum MsgDownloadStatus {
		PENDING, DOWNLOADING, FAILED
	}

	public enum PushSwitch {
		ALL, IM, COMMUNITY
	}
}
