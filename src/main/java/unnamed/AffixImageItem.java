/*
 * Groups an image area with a reload button: the constructor starts fetching image bytes from a
 * URL, the response arrives through setImage, and pressing the button clears the image and fetches
 * again.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class AffixImageItem extends ItemGroup implements ItemEventListener {

	private ButtonItem reloadLink;
    private ScrollItem imageItem;
	private String url;

	public AffixImageItem(String url) {
		this.reloadLink  = new ButtonItem("\u770b\u4e0d\u6e05\u695a");
		this.imageItem = new ScrollItem(null, null, 0, "\u52a0\u8f7d\u4e2d...");		
		this.url      = url;
		addChild(imageItem);
		addChild(reloadLink);
		reloadLink.listener = this;
        loadImage(this.url);
	}
	
	private void loadImage(final String url) { 
		// A null or empty URL starts no request, leaving the placeholder text shown.
		if(url!=null && url.length()>0) {
			boolean isSocket = false;
			
			// fetchUrl is used only when sys-net-service is socket and sys-connecttype is net;
			// otherwise the request is queued with an ItemUpdateCallback that decodes the
			// response.
			String value = AppController.getInstance().getSetting("sys-net-service"); 
			if(value!=null && value.equals("socket")) {
				value = AppController.getInstance().getSetting("sys-connecttype");
				if(value.equals("net"))
					isSocket = true;
			}				
			if(isSocket) {
				AppController.getInstance().fetchUrl(url, null, false, "item-update", this);
			} 
			else {
				ItemUpdateCallback callback = new ItemUpdateCallback(this);
				AppController.getInstance().enqueueRequest("item-update", url, null, false, callback, null, this);
			}
		}
	}
	
	public final void setImage(byte[] data) {
		// The array must hold a complete encoded image, since the whole of it is decoded.
		Image image = Image.createImage(data, 0, data.length);
		imageItem.setImage(image);
	}

    public final void onEvent(ItemEvent event) {
		// Only events typed ButtonItem, as sent by the reload button, trigger a reload.
		if(event.type.equals("ButtonItem")) {
			imageItem.setImage(null);
			loadImage(url);
		}
	}
}
