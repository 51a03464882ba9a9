package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsThread extends Thread {
    private SmsSender sender;
    private String number;
    private String text;

    public SmsThread(SmsSender sender, String number, String text) {
        this.sender = sender;
        this.number = number;
        this.text = text;
    }

    public final void run() {
        MessageConnection connection = null;
        try {
            connection = (MessageConnection) Connector.open("sms://" + number);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
            SmsSender.forwardStatus(sender, "发送成功", 3);
        } catch (Exception e) {
            SmsSender.forwardStatus(sender, "发送失败", 4);
        } finally {
            // The connection is closed whether or not sending worked, and a failure while closing
            // is ignored.
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
