/*
 * Rates a state against one fixed target: being disabled forces STATE_DISABLED, otherwise an equal
 * state gives STATE_SELECTED and any other state gives STATE_IDLE.
 */
package com.garvaren.lit.animation;

public class StateMatcher {

    public static final int    STATE_DISABLED  = 0;
    public static final int    STATE_IDLE      = 1;
    public static final int	   STATE_SELECTED  = 2;

    private int target;
    private boolean disabled = false;

    public StateMatcher(int target) {
        this.target = target;
    }

    public void setDisabled(boolean disabled){
        this.disabled = disabled;
    }

    public int matchState(int state){
        // Example with target 3: state 3 gives 2, state 5 gives 1, and either gives 0 once
        // disabled.
        return disabled ? STATE_DISABLED : (target != state ? STATE_IDLE : STATE_SELECTED );
    }


}
