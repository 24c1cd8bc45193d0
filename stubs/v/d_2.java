// Stand-in for the encoders library: an enum value that carries its protobuf number.
package v;

public class d_2 {
    public final int a;

    public d_2(int number) {
        this.a = number;
    }
}
