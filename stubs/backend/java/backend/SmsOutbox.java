// Stand-in for the app's backend: the SMS gateway. Prints each text and keeps it for the tests.
package backend;

import java.util.ArrayList;
import java.util.List;

public class SmsOutbox {
    /** Each message is {phone, text}, oldest first. */
    public final List<String[]> messages = new ArrayList<>();

    public synchronized void send(String phone, String text) {
        System.out.println("SMS to " + phone + ": " + text);
        messages.add(new String[]{phone, text});
    }

    /** The last text sent to this phone (compared after Store.norm), or null. */
    public synchronized String last(String phone) {
        String result = null;
        for (String[] m : messages) if (m[0].equals(Store.norm(phone))) result = m[1];
        return result;
    }
}
