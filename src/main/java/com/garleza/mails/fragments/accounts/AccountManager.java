package com.garleza.mails.fragments.accounts;

import android.content.Context;
import android.util.Log;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.garleza.mails.R;
import com.garleza.mails.GarlezaMailActivity;
import com.garleza.mails.utils.MailToolbox;
import com.garleza.mails.utils.ProviderManager;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

/**
 * Every call fetches Preferences again from the stored context, so this class holds no account
 * state of its own.
 */
public class AccountManager
{
	private Context mContext;

	public AccountManager(Context context)
	{
		mContext = context;
	}

	/**
	 * Fills the given account, or a new one if it is null, from the address, password and
	 * provider. It saves and sets up pushing only on success, and returns null otherwise.
	 */
	public Account editAccount(Account account, String email_address, String email_password, ProviderManager.Provider p)
	{
		Preferences prefs;
		prefs = Preferences.getPreferences(this.mContext);
		
		Account res = setProviderInfos(account, email_address, email_password, p);
		if(res != null)
		{
			// Perform the save for the modified/new account
			res.save(prefs);
			// Pushing is set up only for an account that was filled in and saved.
			GarlezaMailActivity.messagingController.setupPushing(res);
		}
		return res;
	}

	/**
	 * Create an empty account
	 * 
	 * @return the empty account without any information
	 */
	public Account createEmptyAccount()
	{
		Preferences prefs;
		prefs = Preferences.getPreferences(this.mContext);
		return prefs.newAccount();
	}

	/**
	 * Count the accounts
	 * 
	 * @return the number of account or 0 if there's an issue
	 */
	public int countAccount()
	{
		Preferences prefs;
		prefs = Preferences.getPreferences(this.mContext);
		Account[] list = prefs.getAccounts();
		int size = 0;
		if(list != null)
			size = list.length;
		return size;
	}

	/**
	 * Get the accounts' list
	 * 
	 * @return the list of accounts
	 */
	public Account[] getAccounts()
	{
		Preferences prefs;
		prefs = Preferences.getPreferences(this.mContext);
		return prefs.getAccounts();
	}

	/**
	 * Give one account given its position
	 * 
	 * @param position
	 *        The position of the account in the list
	 */
	public Account getAccount(int position)
	{
		Preferences prefs;
		prefs = Preferences.getPreferences(this.mContext);
		Account res = null;

		Account[] tab = prefs.getAccounts();

		// An out-of-range position returns null instead of throwing.
		if(position >= 0 && position < tab.length)
		{
			res = tab[position];
		}

		return res;
	}

	/**
	 * Get the default account
	 * 
	 * @return the default account or null if there's no account
	 */
	public Account getDefaultAccount()
	{
		Preferences prefs;
		prefs = Preferences.getPreferences(this.mContext);
		Account res = null;
		// The default account is only looked up when at least one account exists, so with no
		// accounts this always returns null.
		if(countAccount() > 0)
			res = prefs.getDefaultAccount();
		return res;
	}

	/**
	 * Set the default account
	 * 
	 * @param acc
	 *        The account that will be used as the default one
	 */
	public void setDefaultAccount(Account acc)
	{
		Preferences prefs;
		prefs = Preferences.getPreferences(this.mContext);
		prefs.setDefaultAccount(acc);

	}

	/**
	 * Delete an account
	 * 
	 * @param acc
	 *        The account that will be suppressed
	 */
	public void deleteAccount(Account acc)
	{
		Preferences prefs;
		prefs = Preferences.getPreferences(this.mContext);
		prefs.deleteAccount(acc);
	}

	/**
	 * Test if an account exist or no
	 * 
	 * @param acc
	 *        The account that will be test
	 * @return true if the account is in the accounts' list
	 */
	public boolean accountExists(Account acc)
	{
		Preferences prefs;
		prefs = Preferences.getPreferences(this.mContext);
		boolean res = false;

		Account[] tab = prefs.getAccounts();

		// A match is decided by Account.equals, not by identity of the object.
		for(Account a : tab)
		{
			if(a.equals(acc))
			{
				res = true;
				break;
			}
		}

		return res;
	}

	/**
	 * Performs the save for an existing account.
	 * 
	 * @param account
	 *        The account that must be serialised.
	 */
	public void save(Account account)
	{
		Preferences preferences = Preferences.getPreferences(this.mContext);
		if(account != null)
			account.save(preferences);
	}

	/**
	 * Setup the account's details
	 * 
	 * @param account
	 *        The account that will be modified
	 * @param email
	 *        The account's email
	 * @param user_password
	 *        The account's password
	 * @param provider
	 *        The mail's provider
	 * @return The modified account or null if there's an issue
	 */
	private Account setProviderInfos(Account account, String email, String user_password, ProviderManager.Provider provider)
	{
		// When no provider is passed, it is looked up from the address's domain part. If none is
		// found, null is returned and the account is left unchanged.
		Account res = account;
		String[] prov = MailToolbox.splitEmail(email);
		String username = prov[0];
		String email_provider = prov[1];
		URI uri = null, transportUri = null;
		if(provider == null)
		{
			provider = ProviderManager.findProviderForDomain(this.mContext, email_provider);
		}
		if(provider == null)
		{
			res = null;
		}
		else
		{
			try
			{
				// The username and password are URL-encoded before they go into the URI user info,
				// so a ':' or '@' cannot break the user:password split. For example, "a:b@c"
				// becomes "a%3Ab%40c".
				String usernameEnc = URLEncoder.encode(username, "UTF-8");
				String passwordEnc = URLEncoder.encode(user_password, "UTF-8");

				uri = getIncomingURI(email, usernameEnc, email_provider, passwordEnc, provider);

				transportUri = getOutgoingURI(email, usernameEnc, email_provider, passwordEnc, provider);

				// Both URIs are built before this point. If either build throws, no new account
				// gets created.
				if(res == null)
				{
					res = this.createEmptyAccount();
				}

				res.setEmail(email);
				res.setStoreUri(uri.toString());
				res.setTransportUri(transportUri.toString());

				setSpecialFolders(res, uri);
			}
			catch(UnsupportedEncodingException enc)
			{
				Log.e("k9", "Couldn't urlencode username or password.", enc);
				res = null;
			}
			catch(URISyntaxException e)
			{
				// Only the reason is logged: the full message holds the credentials
				Log.e("setProviderInfos", "URISyntaxException : " + e.getReason());
				res = null;
			}
		}
		return res;
	}

	private URI getIncomingURI(String email, String usernameEnc, String email_provider, String passwordEnc, ProviderManager.Provider provider) throws URISyntaxException
	{
		String incomingUsername = provider.incomingUsernameTemplate;
		incomingUsername = incomingUsername.replaceAll("\\$email", email);
		incomingUsername = incomingUsername.replaceAll("\\$user", usernameEnc);
		incomingUsername = incomingUsername.replaceAll("\\$domain", email_provider);
		URI incomingUriTemplate = provider.incomingUriTemplate;

		// Only the scheme, host and port are kept from the template. Any path, query or fragment
		// is dropped.
		URI uri = new URI(incomingUriTemplate.getScheme(), incomingUsername + ":" + passwordEnc, incomingUriTemplate.getHost(), incomingUriTemplate.getPort(), null, // path component
				null, // query component
				null); // fragment component
		return uri;
	}

	private URI getOutgoingURI(String email, String usernameEnc, String email_provider, String passwordEnc, ProviderManager.Provider provider) throws URISyntaxException
	{
		URI uri;
		String outgoingUsername = provider.outgoingUsernameTemplate;
		URI outgoingUriTemplate = provider.outgoingUriTemplate;

		// A null or empty outgoing template gives a URI with no user info: just the scheme, host
		// and port.
		if(outgoingUsername != null && !outgoingUsername.equals(""))
		{
			outgoingUsername = provider.outgoingUsernameTemplate;
			outgoingUsername = outgoingUsername.replaceAll("\\$email", email);
			outgoingUsername = outgoingUsername.replaceAll("\\$user", usernameEnc);
			outgoingUsername = outgoingUsername.replaceAll("\\$domain", email_provider);

			uri = new URI(outgoingUriTemplate.getScheme(), outgoingUsername + ":" + passwordEnc, outgoingUriTemplate.getHost(), outgoingUriTemplate.getPort(), null, // path component
					null, // query component
					null); // fragment component
		}
		else
		{
			uri = new URI(outgoingUriTemplate.getScheme(), null, // userInfo component
					outgoingUriTemplate.getHost(), outgoingUriTemplate.getPort(), null, // path component
					null, // query component
					null); // fragment component
		}
		return uri;
	}

	/**
	 * Folder names come from string resources. The exception is spam: for a host ending in
	 * ".yahoo.com" it is "Bulk Mail". A bare "yahoo.com" host does not match.
	 */
	public void setSpecialFolders(Account account, URI uri)
	{
		String SpecialFolderEnglishName;

		account.setDraftsFolderName(this.mContext.getString(R.string.special_mailbox_name_drafts));
		account.setTrashFolderName(this.mContext.getString(R.string.special_mailbox_name_trash));

		account.setArchiveFolderName(this.mContext.getString(R.string.special_mailbox_name_archive));

		if(uri.getHost().toLowerCase().endsWith(".yahoo.com"))
		{
			SpecialFolderEnglishName = "Bulk Mail";
			account.setSpamFolderName(SpecialFolderEnglishName);
		}
		else
		{
			account.setSpamFolderName(this.mContext.getString(R.string.special_mailbox_name_spam));
		}

		account.setSentFolderName(this.mContext.getString(R.string.special_mailbox_name_sent));

		// The scheme is matched by prefix, so variants such as "imap+ssl" match as well. Any other
		// scheme keeps the account's existing delete policy.
		if(uri.toString().startsWith("imap"))
		{
			account.setDeletePolicy(Account.DELETE_POLICY_ON_DELETE);
		}
		else if(uri.toString().startsWith("pop3"))
		{
			account.setDeletePolicy(Account.DELETE_POLICY_NEVER);
		}
	}
	
	public Account onManualSetup(Account account, String email_address, String email_password)
	{
		URI uri = null;
		int incomingPort = -1;
		Account res = account;

		String[] prov = MailToolbox.splitEmail(email_address);

		String username = prov[0];
		String email_provider = prov[1];

		// The account is created before the URI is built, so a failure below returns null even
		// after creating it.
		if(res == null)
		{
			res = this.createEmptyAccount();
		}
		
		res.setName(getOwnerName());
		res.setEmail(email_address);

		try
		{
			String usernameEnc = URLEncoder.encode(username, "UTF-8");
			String passwordEnc = URLEncoder.encode(email_password, "UTF-8");
			uri = new URI("placeholder", usernameEnc + ":" + passwordEnc, "mail." + email_provider, // host
					incomingPort, // port
					null, // path component
					null, // query component
					null); // fragment component

			res.setStoreUri(uri.toString());
			res.setTransportUri(uri.toString());
		}
		catch(UnsupportedEncodingException enc)
		{
			Log.e("k9", "Couldn't urlencode username or password.", enc);
			return null;
		}
		catch(URISyntaxException e)
		{
			return null;
		}

		String SpecialFolderEnglishName;

		res.setDraftsFolderName(this.mContext.getString(R.string.special_mailbox_name_drafts));
		res.setTrashFolderName(this.mContext.getString(R.string.special_mailbox_name_trash));
		res.setSentFolderName(this.mContext.getString(R.string.special_mailbox_name_sent));

		res.setArchiveFolderName(this.mContext.getString(R.string.special_mailbox_name_archive));

		// Unlike setSpecialFolders, this checks the email's domain and not the URI host.
		if(email_provider.endsWith(".yahoo.com"))
		{
			SpecialFolderEnglishName = "Bulk Mail";
			res.setSpamFolderName(SpecialFolderEnglishName);
		}
		else
		{
			res.setSpamFolderName(this.mContext.getString(R.string.special_mailbox_name_spam));
		}

		return res;
	}

	/**
	 * Never returns null. A missing default account, a missing name or any exception all give "".
	 */
	private String getOwnerName()
	{
		String name = null;
		try
		{
			name = getDefaultAccountName();
		}
		catch(Exception e)
		{
			Log.e("k9", "Could not get default account name", e);
		}

		if(name == null)
		{
			name = "";
		}

		return name;
	}

	private String getDefaultAccountName()
	{
		String name = null;
		Preferences prefs;
		prefs = Preferences.getPreferences(this.mContext);
		Account account = prefs.getDefaultAccount();
		if(account != null)
		{
			name = account.getName();
		}
		return name;
	}
}
