// Stand-in for the encoders library: a field's name and its properties (the Protobuf tag among them).
package T;

import java.util.Map;

public final class c_2 {
    public final String a;
    public final Map b;

    public c_2(String name, Map properties) {
        this.a = name;
        this.b = properties;
    }
}
