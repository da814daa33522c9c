// Stand-in for the goome IM SDK (net.goome.im, the maker's own IM client): one page of a paged server answer.
package net.goome.im.chat;

public class GMPageResult<T> {

	private int nextPos;

	GMPageResult(int nextPos) {
		this.nextPos = nextPos;
	}

	public int getNextPos() {
		return nextPos;
	}
}
