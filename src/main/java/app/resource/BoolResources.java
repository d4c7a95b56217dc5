/*
 * Holds compile-time int constants for three boolean resources, each a fixed literal.
 */
package app.resource;

public final class BoolResources {
    public final static int abc_action_bar_embed_tabs=2131034112;
    public final static int abc_allow_stacked_button_bar=2131034113;
    public final static int abc_config_actionMenuItemAllCaps=2131034114;
}
