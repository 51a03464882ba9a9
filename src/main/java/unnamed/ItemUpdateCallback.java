/*
 * Handles the response to an image request queued by AffixImageItem and hands bytes to its
 * setImage. With status 100 and packetMode 2 it reads a 10-byte header, decompresses the body per
 * the first option byte and extracts a length-prefixed image; with another packet mode the raw
 * data is used, and empty data or failures fall back to a bundled error image.
 */
package unnamed;

final class ItemUpdateCallback implements PacketCallback {
	private final AffixImageItem owner;
	ItemUpdateCallback(AffixImageItem owner) {
		this.owner = owner;
	}
	public final void onResponse(HttpRequest request, int status,
			byte[] data, String contentType, String error) {
		if(status==100) {
			if(data!=null && data.length>0) {
				try {
					if(AppController.packetMode==2) {
						final byte[] payload;
						byte[] body;
						byte[] shortBytes = new byte[2];
						byte type;
						// Header as read here: type at 0, two 2-byte fields at 1 and 3, one
						// skipped byte at 5, four option bytes at 6 to 9, body from 10.
						int pos = 0;
						type = data[pos++];
						System.arraycopy(data, pos, shortBytes, 0, shortBytes.length);
						TextUtils.readShortLE(shortBytes, 0);
						pos += shortBytes.length;
						shortBytes = new byte[2];
						System.arraycopy(data, pos, shortBytes, 0, shortBytes.length);	
						TextUtils.readShortLE(shortBytes, 0);
						pos += shortBytes.length;
						// one byte is skipped before the four flag bytes
						byte[] options = new byte[4];
						System.arraycopy(data, pos+1, options, 0, options.length);
						// body follows the 10-byte header
						payload = new byte[data.length-10];
						System.arraycopy(data, 10, payload, 0, payload.length);
						byte[] lengthBytes, uncompressed = payload;
						// Option byte 0 picks the body encoding: 1 is unwrapped as a stream, 2 is
						// inflated, any other value is used as is.
						if(options[0]==1)
							uncompressed = TextUtils.unwrapStream(payload);
						else if(options[0]==2)
							uncompressed = TextUtils.inflate(payload);
						// With type 0x64 the kind comes from the last option byte instead of the
						// type byte; only kind 0x19 is read as an image.
						if((type==0x64? options[3]:type)==0x19) 
						{
							body = uncompressed;
							lengthBytes  = new byte[4];
							System.arraycopy(body, 0, lengthBytes, 0, lengthBytes.length);
							// The body starts with a 4-byte length, read with the false flag of
							// bytesToInt, followed by that many image bytes.
							int length = TextUtils.bytesToInt(lengthBytes, false);
							byte[] image = new byte[length];
							System.arraycopy(body, 4, image, 0, image.length);
							owner.setImage(image);
							return;
						}
						try {
							data = AppController.getInstance().readFile("file://%sys-images%/error.png");
						}
						catch(Exception e) {
						}
					}
				} catch(Exception e) {
					// A decoding failure, such as data shorter than the header, falls back to the
					// error image.
					e.printStackTrace();
					try {
						data = AppController.getInstance().readFile("file://%sys-images%/error.png");
					}
					catch(Exception e2) {
					}
				}
			} else {
				try {
					data = AppController.getInstance().readFile("file://%sys-images%/error.png");
				}
				catch(Exception e) {
				}
			}
			owner.setImage(data);
		} 
		else if(status==-1) {
			try {
				owner.setImage(AppController.getInstance().readFile("file://%sys-images%/error.png"));
			}
			catch(Exception e2) {
			}
		}
	}
}
