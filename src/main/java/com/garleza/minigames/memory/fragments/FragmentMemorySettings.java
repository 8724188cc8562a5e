/*
 * Builds a settings menu with one list item per constant of a private enum, and opens the matching
 * screen when an item is clicked. Each constant holds a string resource id and a label builder.
 * The id is used both for the item's label and as its list id. The builder appends extra text
 * after a separator: the stored default nickname, or the number of the selected button-sound set.
 * A click is mapped back to its constant by comparing that id, so the ids of the constants must
 * differ.
 */
package com.garleza.minigames.memory.fragments;

import android.content.Context;

import com.garleza.SkeletonActivity;
import com.garleza.minigames.GlobalSettings;
import com.garleza.minigames.R;
import com.garleza.minigames.fragments.FragmentEditNickname;
import com.garleza.minigames.memory.MemoryGameConstants;
import com.garleza.minigames.memory.MemoryGameSettings;
import com.garleza.minigames.utils.GarlezaLabel;
import com.garleza.ui.list.FragmentListMenuAbstract;
import com.garleza.ui.list.items.LabelBuilder;
import com.garleza.ui.list.items.LabelBuilderStringResource;
import com.garleza.ui.list.items.ListItem;
import com.garleza.ui.list.items.ListItems;

import java.util.ArrayList;

public class FragmentMemorySettings extends FragmentListMenuAbstract {
    /**
     * Android recreates fragments through a public no-argument constructor; list items are only
     * supplied by the context constructor.
     */
    public FragmentMemorySettings() {
    }

    public FragmentMemorySettings(Context context){
        super(context, R.array.garleza_minigames_menu_settings_array, MenuMemorySettingsListItem.buildListItems());
    }

    @Override
    public void onListItemClicked(ListItem listItem) {
        // Null means the item is null or matches no constant, and then the click is ignored.
        MenuMemorySettingsListItem option = MenuMemorySettingsListItem.getFromListItem(listItem);
        if(option != null){
            switch (option){
                case EditNickname :
                    // The new screen gets the superclass's `parent` rather than this fragment's
                    // own context.
                    launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentEditNickname.createInstance(parent), true);
                    break;
                case SoundEffects:
                    launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentMemoryChooseSoundEffects(parent), true);
                    break;
            }
        }
    }

    /**
     * Gives no extra label when no nickname is stored or it is empty, so the menu entry shows only
     * its title.
     */
    private static class DefaultNicknameExtraBuilder implements LabelBuilder{
        @Override
        public GarlezaLabel buildLabel(Context context) {
            GarlezaLabel label = null;
            String defaultNickname = GlobalSettings.getDefaultNickname(context);

            if(defaultNickname != null && !defaultNickname.isEmpty()){
                label = GarlezaLabel.Predefined.ExtraSeparator.buildLabel().append(new GarlezaLabel(defaultNickname));
            }

            return label;
        }
    }

    private static class SoundEffectsExtraBuilder implements LabelBuilder{
        @Override
        public GarlezaLabel buildLabel(Context context) {
            GarlezaLabel label = null;
            MemoryGameConstants.ButtonSounds selectedSounds = MemoryGameSettings.getSelectedButtonSounds(context);

            if(selectedSounds != null){
                // Adding 1 to the ordinal numbers the sound sets from 1, so the third constant
                // shows as 3; reordering that enum changes the numbers shown.
                String labelText = context.getString(R.string.garleza_minigames_memory_button_sounds_label, selectedSounds.ordinal() + 1);
                label = GarlezaLabel.Predefined.ExtraSeparator.buildLabel().append(new GarlezaLabel(labelText));
            }

            return label;
        }
    }

    private enum MenuMemorySettingsListItem {
        EditNickname(R.string.garleza_minigames_default_nickname, new DefaultNicknameExtraBuilder()),
        SoundEffects(R.string.garleza_minigames_sound_effects, new SoundEffectsExtraBuilder());

        /**
         * This id is both the label resource and the list item id that getFromListItem matches
         * against.
         */
        protected int resId = 0;
        protected LabelBuilder extraLabelBuilder = null;

        MenuMemorySettingsListItem(int resId, LabelBuilder extraLabelBuilder){
            this.resId = resId;
            this.extraLabelBuilder = extraLabelBuilder;
        }

        public ListItem buildListItem(){
            return new ListItem(resId, new LabelBuilderStringResource(resId, extraLabelBuilder));
        }

        /**
         * Menu order follows the enum's declaration order because values() returns constants in
         * that order.
         */
        public static ListItems buildListItems(){
            ArrayList<ListItem> items = new ArrayList<>();
            for(MenuMemorySettingsListItem item : MenuMemorySettingsListItem.values()){
                items.add(item.buildListItem());
            }
            return new ListItems(items);
        }

        /**
         * Linear search; the first constant with an equal id wins, and a null item or no match
         * gives null.
         */
        public static MenuMemorySettingsListItem getFromListItem(ListItem listItem){
            MenuMemorySettingsListItem found = null;

            if(listItem != null){
                for(MenuMemorySettingsListItem item : MenuMemorySettingsListItem.values()){
                    if(item.resId == listItem.getId()){
                        found = item;
                        break;
                    }
                }
            }

            return found;
        }
    }

}
