package unnamed;

final class ItemUpdateCallback implements PacketCallback {
	//
	private final AffixImageItem owner;
	ItemUpdateCallback(AffixImageItem owner) {
		this.owner = owner;
	}
	public final void onResponse(HttpRequest cxt, int param,
			byte[] message, String topic, String session) {
		if(param==100) {
			if(message!=null && message.length>0) {
				try {
					if(AppController.packetMode==2) {
						final byte[] attachment = message;
						final byte[] payload;
						byte[] body;
						byte[] code = new byte[2];
						byte type;
						//
						int size = 0;
						//
						type = attachment[size++];
						System.arraycopy(attachment, size, code, 0, code.length);
						TextUtils.readShortLE(code, 0);
						size += code.length;
						//
						code = new byte[2];
						System.arraycopy(attachment, size, code, 0, code.length);	
						TextUtils.readShortLE(code, 0);
						size += code.length;
						// one byte is skipped before the four flag bytes
						byte[] compressedType3 = new byte[4];
						System.arraycopy(attachment, size+1, compressedType3, 0, compressedType3.length);
						// body follows the 10-byte header
						payload = new byte[attachment.length-10];
						System.arraycopy(attachment, 10, payload, 0, payload.length);
						//
						byte[] sub, uncompressed = payload;
						if(compressedType3[0]==1)
							uncompressed = TextUtils.unwrapStream(payload);
						else if(compressedType3[0]==2)
							uncompressed = TextUtils.inflate(payload);
						//
						if((type==0x64? compressedType3[3]:type)==0x19) 
						{
							body = uncompressed;
							int flag = 4;
							sub  = new byte[4];
							System.arraycopy(body, 0, sub, 0, sub.length);
							int length = TextUtils.bytesToInt(sub, false);
							byte[] image = new byte[length];
							System.arraycopy(body, flag, image, 0, image.length);
							owner.setImage(image);
							return;
						}
						try {
							message = AppController.getInstance().readFile("file://%sys-images%/error.png");
						}
						catch(Exception e) {
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
					try {
						message = AppController.getInstance().readFile("file://%sys-images%/error.png");
					}
					catch(Exception e2) {
					}
				}
			} else {
				try {
					message = AppController.getInstance().readFile("file://%sys-images%/error.png");
				}
				catch(Exception e) {
				}
			}
			owner.setImage(message);
		} 
		else if(param==-1) {
			try {
				owner.setImage(AppController.getInstance().readFile("file://%sys-images%/error.png"));
			}
			catch(Exception e2) {
			}
		}
	}
}
