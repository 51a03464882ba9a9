/*
 * Receives HTTP replies and hands any payload found in them to a QuoteDecoder's decode, together
 * with the Item the listener was built with; QuoteDecoder builds one for its follow-up request.
 * Only status 100 with non-null data is handled. In packetMode 2 the reply is read as a framed
 * packet with a 10-byte header and a body that may be unwrapped or inflated; otherwise an
 * x-combine content type selects a raw payload. Every failure, including short or malformed data,
 * ends the call silently.
 */
package unnamed;

final class DecodeListener implements PacketCallback
{
    private final Item job;
    private final QuoteDecoder decoder;

    DecodeListener(QuoteDecoder decoder, Item job)
    {
        this.decoder = decoder;
        this.job = job;
    }

    /**
     * decode always gets an empty request string here, so a reply delivered through this listener
     * never makes the decoder send another request.
     */
    public final void onResponse(HttpRequest request, int status, byte[] data, String contentType, String error)
    {
        if(status == 100)
        {
            if(data == null)
            {
                return;
            }

            try
            {
                if(AppController.packetMode == 2)
                {
                    // Header layout: byte 0 is the type, bytes 1-2 and 3-4 are little-endian
                    // shorts whose values are discarded, byte 5 is unread, bytes 6-9 are options,
                    // and the body starts at byte 10. Data shorter than 10 bytes throws and lands
                    // in the catch.
                    int length = data.length;
                    byte type = data[0];
                    byte[] firstField = new byte[2];
                    System.arraycopy(data, 1, firstField, 0, 2);
                    TextUtils.readShortLE(firstField, 0);
                    byte[] secondField = new byte[2];
                    System.arraycopy(data, 3, secondField, 0, 2);
                    TextUtils.readShortLE(secondField, 0);
                    byte[] options = new byte[4];
                    System.arraycopy(data, 6, options, 0, 4);
                    byte[] body = new byte[length - 10];
                    System.arraycopy(data, 10, body, 0, body.length);

                    if(options[0] == 1)
                    {
                        body = TextUtils.unwrapStream(body);
                    }
                    else if(options[0] == 2)
                    {
                        body = TextUtils.inflate(body);
                    }

                    byte packetType;

                    // A type of 100 wraps another packet whose own type is carried in options[3].
                    if(type == 100)
                    {
                        packetType = options[3];
                    }
                    else
                    {
                        packetType = type;
                    }

                    if(packetType == 80)
                    {
                        byte[] lengthBytes = new byte[4];
                        System.arraycopy(body, 0, lengthBytes, 0, 4);
                        int payloadLength = TextUtils.bytesToInt(lengthBytes, false);

                        // The 4-byte prefix must fit in the rest of the body: a 20-byte body
                        // allows a payload of at most 16 bytes.
                        if(payloadLength < 0 || payloadLength > body.length - 4)
                        {
                            return;
                        }

                        byte[] payload = new byte[payloadLength];
                        System.arraycopy(body, 4, payload, 0, payload.length);
                        this.decoder.decode(payload, "", this.job);
                    }

                    return;
                }

                // Outside that mode, only replies whose content type names x-combine are decoded, after
                // dropping the first 4 bytes.
                if(contentType.trim().indexOf("x-combine") >= 0)
                {
                    byte[] payload = new byte[data.length - 4];
                    System.arraycopy(data, 4, payload, 0, data.length - 4);
                    this.decoder.decode(payload, "", this.job);
                }
            }
            catch(Exception e)
            {
                return;
            }
        }
    }
}
