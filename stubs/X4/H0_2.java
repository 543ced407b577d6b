// Stand-in for kotlinx-coroutines' "not yet completed" continuation state.
package X4;

public final class H0_2 {
}
