/*
 * Declares one callback that receives an integer result of a send.
 */
package unnamed;

public interface ProgressListener {
	void showSendResult(int result);
}
