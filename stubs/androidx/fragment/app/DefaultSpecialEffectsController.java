// Stand-in for fragment's default special effects controller and its effect infos.
package androidx.fragment.app;

public class DefaultSpecialEffectsController extends SpecialEffectsController {
    /** An effect of one operation. */
    public static class SpecialEffectsInfo {
        public final Operation operation;

        public SpecialEffectsInfo(Operation operation) {
            this.operation = operation;
        }
    }

    /** An animation run for an effect. */
    public static class AnimationEffect {
        public final SpecialEffectsInfo animationInfo;

        public AnimationEffect(SpecialEffectsInfo animationInfo) {
            this.animationInfo = animationInfo;
        }
    }
}
