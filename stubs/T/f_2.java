// Stand-in for the encoders library: a value encoder.
package T;

public interface f_2 extends a {
}
