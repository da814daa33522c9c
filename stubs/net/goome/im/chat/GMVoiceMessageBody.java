// Stand-in for the goome IM SDK (net.goome.im, the maker's own IM client): the body of a voice message.
package net.goome.im.chat;

public class GMVoiceMessageBody {

	private String localPath;
	private int duration;
	private GMConstant.MsgDownloadStatus downloadStatus;

	public GMVoiceMessageBody(String localPath, int duration, GMConstant.MsgDownloadStatus downloadStatus) {
		this.localPath = localPath;
		this.duration = duration;
		this.downloadStatus = downloadStatus;
	}

	public String getLocalPath() {
		return localPath;
	}

	public int getDuration() {
		return duration;
	}

	public GMConstant.MsgDownloadStatus getDownloadStatus() {
		return downloadStatus;
	}
}
