/* Stand-in for the personalization UI's picker descriptor, which can't be had here: the members
   the pickers of tooling implement. */
package com.ibm.websphere.personalization.ui.tag;

public interface IPickerDescriptor {
    void apply(IContext context);

    String getPickerId();

    boolean isSelectionRequired();

    boolean allowDirectEdit();
}
