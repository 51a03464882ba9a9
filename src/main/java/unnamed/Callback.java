/*
 * Is told, along with the message concerned, when that message times out.
 */
package unnamed;

public interface Callback {
	void onTimeout(Message msg);
}
