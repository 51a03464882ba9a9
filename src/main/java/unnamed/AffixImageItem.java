package unnamed;

import javax.microedition.lcdui.Image;

public final class AffixImageItem extends ItemGroup implements ChoiceListener {

	//
	private LabelItem content;
    private ScrollItem loadingLabel;
	private String url;
	//
	public AffixImageItem(String url) {
		//
		this.content  = new LabelItem("\u770b\u4e0d\u6e05\u695a");
		this.loadingLabel = new ScrollItem(null, null, 0, "\u52a0\u8f7d\u4e2d...");		
		this.url      = url;
		//
		addChild(loadingLabel);
		addChild(content);
		//
		content.listener = this;
        requestUpdate(this.url);
	}
	
	//
	private void requestUpdate(final String url) { 
		//
		if(url!=null && url.length()>0) {
			//
			boolean isSocket = false;
			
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
				ItemUpdateCallback uc = new ItemUpdateCallback(this);
				AppController.getInstance().enqueueRequest("item-update", url, null, false, uc, null, this);
			}
		}
	}
	
	//
	public final void setImage(byte[] b) {
		Image image = Image.createImage(b, 0, b.length);
		loadingLabel.setImage(image);
	}
    //
    public final void onChoice(ChoiceEvent event) {
    	//
		if(event.type.equals("ButtonItem")) {
			loadingLabel.setImage((Image)null);
			requestUpdate(url);
		}
	}
}
