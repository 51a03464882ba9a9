package unnamed;

/**
 * Receives the HSML events of items and screens.
 */
public interface ChoiceListener {
	void onChoice(ChoiceEvent event);
}
