package accessibility;

/** A virtual child that a node provider can hand out for a slot. */
public interface StateFlowSubscriber {
}
