package com.common.common.act.v2.template;

/**
 * The first page: it shows its content through the NotifyListener and calls switchToGame() when
 * it is done. The integrating app supplies it as &lt;package&gt;.StartAct.
 */
public abstract class StartTemplate extends ActTemplate {
}
