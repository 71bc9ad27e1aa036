package com.common.common.act.v2.template;

import android.os.Bundle;

/**
 * The game page that follows the start page. The integrating app supplies it as
 * &lt;package&gt;.GameAct; it is prepared while the start page runs.
 */
public abstract class GameTemplate extends ActTemplate {

    /** Called once the templates are loaded, before the start page is created. */
    public abstract void preInit();

    /** Called before the start page's onCreate. */
    public abstract void preOnCreateBeforeSuper(Bundle savedInstanceState);

    /** Called after the start page's onCreate. */
    public abstract void preOnCreate(Bundle savedInstanceState);
}
