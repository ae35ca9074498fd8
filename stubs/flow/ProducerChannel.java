/* Stand-in for the Kotlin coroutines producer channel (not served): keeps what is sent, in order. */
package flow;

import java.util.ArrayList;
import java.util.List;

public class ProducerChannel {
    public final List<Object> sent = new ArrayList<>();

    public void send(Object value) {
        sent.add(value);
    }
}
