package com.garleza.mails.fragments.accounts.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fsck.k9.Account;
import com.garleza.SkeletonActivity;
import com.garleza.display.FragmentSkeleton;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardType;
import com.garleza.display.screen.list.FragmentScreenListDynamicEditable;
import com.garleza.mails.fragments.accounts.setup.AccountData.TARGET_FIELD;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * This is the base screen for account setup steps. Taps, digit keys and YES open an editor for the
 * row under the cursor, and subclasses implement goToNextStep for the submit row.
 */
public class FragmentAbstractSetupAccount extends FragmentScreenListDynamicEditable {
    
	/* VARIABLES */
	
	/**
	 * Account given by the screen when the activity is created the first time
	 */
	protected Account accountToEdit = null;
	
	/**
	 * Data holder :
	 * At first coming, we use accountToEdit, and thanks to
	 * createFromAccount we fill data , to work on this methods.
	 * Then, we use and fill only data.
	 */
	protected AccountData accountData = null;
	
	
    /* CONSTRUCTOR */

	/**
	 * Simply forbidden !
	 * We always need an account to create the fragment !
	 */
	@Deprecated
	protected FragmentAbstractSetupAccount() {
		// This leaves accountData null, and onCreateView dereferences it.
		super();
	}
    
    /**
     * One string, init by resources ID
     * @param title the title id from context
	 * @param adapter the adapter to use
     */
	protected FragmentAbstractSetupAccount(AdapterSetupAccount adapter, int title, Account accountToEdit, AccountData accountData) {
		super(adapter, title);
		this.accountToEdit = accountToEdit;
		this.accountData = accountData;
	}
	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	View v = super.onCreateView(inflater, container, savedInstanceState);
    	
        // Space between items
        listViewMenu.setDividerHeight(5);
        
        //Move cursor
        if (accountData.dataChanged){
        	
        	// Any setValue, including one from an editor screen, sets dataChanged. Clearing it
        	// here moves the cursor down one row, once per edit, when this view is recreated.
        	accountData.dataChanged = false;

        	int newCursor = getIndexCursor() + 1;
        	setIndexCursor(newCursor);
            listViewMenu.setSelectionFromTop(newCursor, 0);
        }
    	
        return v;
    }

    
    /* LOGIC */
    
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// Taps are ignored in blind mode; key events still open editors.
		if (!parent.isBlindMode)
			if ((position >= 0) && (position < getRealCount())){
	        	vibrate();
	        	setIndexCursor(position);
				launchEditor(position);
			}
	}

	
	@Override
    /**
     * Number of real items in the list
     */
	public int getRealCount() {
		return getAdapter().getRealCount();
	}	


    @Override
    /**
     * Used to manage many different key triggers
     */
    public void handleKeyEvent(KeyboardEventEnum keyEvent) {
    	super.handleKeyEvent(keyEvent);
    	
        switch (keyEvent) { 

			case ZERO :
			case ONE :
			case TWO :
			case THREE :
			case FOUR :
			case FIVE :
			case SIX :
			case SEVEN :
			case EIGHT :
			case NINE :
			case TEN :
			case ELEVEN :
				// A digit key opens the editor for the current row. It passes the triggering event
				// and the row's key label: the translator entry when the keyboard needs
				// translating, otherwise the cursor index as text.
				Bundle args = new Bundle();
				String touched = "";
				String walked = "";

				if (this.getCurrentKeyBoardType().needsToBeTranslated())
					walked = this.keyboardTranslator.used[this.getIndexCursor()][0];
				else
					walked = "" + this.getIndexCursor();

				touched = walked;
				
				args.putString("EXTRA_KEY_TOUCHED", touched);
				args.putSerializable("EXTRA_INITIAL_KEYEVENT_CONTENT", keyEvent);
				launchEditor(this.getIndexCursor(), args);
				break;	
				
        	case YES :
        		launchEditor( this.getIndexCursor() );
        		break;

        	
        default:
    	}
        
    }
	
	@Override
    public LinkedList<KeyboardType> getKeyBoardTypeList(){
		
    	// Submit and padding rows (NOTHING) offer only the menu keyboard; editable rows get letter
    	// and numeric keyboards.
    	switch (getAdapter().getTargetType(getIndexCursor())){
        	case NOTHING :
        		return new LinkedList<KeyboardType>(Arrays.asList(KeyboardType.MENU));
        		
        	case SUBMIT :
        		return new LinkedList<KeyboardType>(Arrays.asList(KeyboardType.MENU));
        	
        	default :
        		return new LinkedList<KeyboardType>(Arrays.asList(KeyboardType.LETTER_LOWER, KeyboardType.NUMERIC, KeyboardType.LETTER_UPPER));
    	}
    }
	
	
	/**
     * Used when the "submit button" was pressed
     */
	public void goToNextStep(){}
	
	
    /* AUTRES OUTILS */

	/**
	 * Return typed adapter
	 * @return the data adapter
	 */
	@Override	
	public AdapterSetupAccount getAdapter() {
		return (AdapterSetupAccount) mAdapter;
	}
	
	
	/**
	 * Launches a new editor to edit target fields
	 * @param position the item position
	 */
	public void launchEditor(int position){
		launchEditor(position, null);
	}
	
	/**
	 * @param position the item position
	 * @param args arguments to pass
	 */
	public void launchEditor(int position, Bundle args){

		// Positions outside the real rows are ignored, so padding rows never open an editor.
		if ((position >= 0) && (position < getRealCount())){
        	vibrate();
    		TARGET_FIELD target = getAdapter().getTargetType(position);

		    // Special cases 
			if (target == TARGET_FIELD.SUBMIT) {
		    
				this.goToNextStep();  
				
			//Lock security type => Radio
			} else if ((target == TARGET_FIELD.IN_SECURITY) || (target == TARGET_FIELD.OUT_SECURITY)){

				// Security fields get their own choice screen instead of free text.
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentSetupAccountSecurityType(accountData, target), true);

			//normal case => Text
			} else {
				String title = getAdapter().getDisplayLabel(position);
				FragmentSkeleton fragment = new FragmentSetupAccountEditText(title, accountData, target);
		
				//Set arguments to fragment
				if (args != null)
					fragment.setArguments(args);
		
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragment, true);
			}
		}
	}
}
