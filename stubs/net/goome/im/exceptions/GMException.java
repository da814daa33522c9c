// Stand-in for the goome IM SDK (net.goome.im, the maker's own IM client): the checked exception of its blocking calls.
package net.goome.im.exceptions;

public class GMException extends Exception {

	public GMException(String message) {
		super(message);
	}
}
