/*
 * Serves the launcher's data requests: it reads a folder's grid items from GridItemsDb, builds and
 * caches the list of launchable apps, rewrites item order, and keeps the database and the app
 * cache in step with package installs and removals. Requests enter through stateChanged, which
 * casts the payload for the chosen handler, and results go back through the one registered
 * listener. The app cache lives in memory, and package events edit it in place only after
 * askInstalledApps has filled it. Database writes made here go through updateByListPosition, which
 * can follow up with askGridItems so the client sees the stored order.
 */
package com.garleza.launcher.gridlauncher.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Pair;

import com.garleza.launcher.R;
import com.garleza.launcher.gridlauncher.databases.GridItemsDb;
import com.garleza.launcher.gridlauncher.model.GridItem;
import com.garleza.launcher.gridlauncher.model.GridItemAction;
import com.garleza.launcher.gridlauncher.model.GridItemApplication;
import com.garleza.launcher.gridlauncher.model.GridItemComparator;
import com.garleza.launcher.gridlauncher.model.GridItemFolder;
import com.garleza.launcher.gridlauncher.model.GridItemType;
import com.garleza.launcher.gridlauncher.model.UpdateApplicationTransport;
import com.garleza.launcher.gridlauncher.utils.GridLauncherDefaultConfiguration;
import com.garleza.launcher.gridlauncher.utils.GridLauncherPreferences;
import com.garleza.launcher.gridlauncher.utils.GridLauncherUtils;
import com.garleza.launcher.gridlauncher.utils.PredefinedIcons;
import com.garleza.utilities.StateMachine;
import com.garleza.utilities.tutorial.TutorialManager;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GridLauncherServiceStateMachine extends StateMachine<Object> {

    // Machine à états traitant les requêtes de GridLauncherService.

    private static final String TAG = GridLauncherServiceStateMachine.class.getName();

    /**
     * Each state code selects one handler and the payload type it expects: an Integer folder id,
     * an InstalledAppsType (null means ALL), a List<GridItem>, a Pair of folder and list, or an
     * UpdateApplicationTransport.
     */
    static final int STATE_ASK_GRID_ITEMS = 1;
    static final int STATE_ASK_LIST_INSTALLED_APPS = 2;
    static final int STATE_ASK_UPDATE_OF = 6;
    static final int STATE_UPDATE_BY_LIST_POSITION = 7;
    static final int STATE_UPDATE_PACKAGE_ADD_REMOVE = 8;

    private Context context;
    /**
     * This stays null until askInstalledApps first runs, and package events leave it alone while
     * it is null. The ALL request hands this same list to the listener, so anything added to the
     * returned list also lands in the cache.
     */
    private List<GridItem> installedAppsCache = null;

    private IGridLauncherServiceListener iGridLauncherServiceListener = null;

    /**
     * These hold the folder id whose predefined-icon migration was last tried and how many tries
     * it has had in a row. The value -1 matches no folder, because only id 0 and positive ids
     * produce a folderParent.
     */
    private int updateDatabaseForNewPredefinedIconsFolder = -1;
    private int updateDatabaseForNewPredefinedIconsCounter = 0;

    @Override
    public boolean stateChanged(int oldState, int newState, Object object) {
        switch (newState) {
            case STATE_ASK_GRID_ITEMS:
                askGridItems((Integer) object);
                break;
            case STATE_ASK_LIST_INSTALLED_APPS:
                InstalledAppsType installedAppsType = (object != null) ? (InstalledAppsType) object : InstalledAppsType.ALL;
                askInstalledApps(installedAppsType, false);
                break;
            case STATE_ASK_UPDATE_OF:
                askUpdateOf((List<GridItem>) object);
                break;
            case STATE_UPDATE_BY_LIST_POSITION:
                Pair<GridItemFolder, List<GridItem>> pair = (Pair<GridItemFolder, List<GridItem>>) object;
                updateByListPosition(pair.first, pair.second, true, null);
                break;
            case STATE_UPDATE_PACKAGE_ADD_REMOVE:
                updatePackageAddRemove((UpdateApplicationTransport) object);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Renumbers the items in list order and stores them under the folder's new id.
     * sendCallbackAfter triggers askGridItems for that folder afterwards. When the caller passes
     * an open db, that connection is left open.
     */
    private void updateByListPosition(GridItemFolder folderParent, List<GridItem> list, boolean sendCallbackAfter, GridItemsDb db) {
        // List.remove returns true while an occurrence remains, so each loop strips every copy.
        // This removes nulls and the tutorial and home-folder entries that this class adds to
        // lists it builds for display or iteration.
        while (list.remove(null)) {}
        while (list.remove(GridItemApplication.TUTO_ITEM)) {}
        while (list.remove(GridItemFolder.HOME_FOLDER)) {}

        // Positions follow the cleaned indexes. For example, [A, null, B] becomes [A, B] with
        // positions 0 and 1, and both items get the folder's new id.
        for (int i = 0; i < list.size(); i++) {
            GridItem gridItem = list.get(i);
            gridItem.setPosition(i);
            gridItem.setIdFolder(folderParent.getNewIdFolder());
        }

        boolean dbToClose = false;
        if (db == null) {
            db = new GridItemsDb(context);
            dbToClose = true;
        }

        db.insertOrUpdateGridItems(list, folderParent.getNewIdFolder());

        if (dbToClose) db.close();
        if (sendCallbackAfter) askGridItems(folderParent.getNewIdFolder());
    }

    /**
     * Refreshes the caller's items in place from the stored rows, sorts that same list by
     * position, and sends it back through handleUpdateOf. A failing callback is only printed.
     */
    private void askUpdateOf(List<GridItem> list) {
        GridItemsDb mydb = new GridItemsDb(context);

        // Modifier l'objet avec les informations de la db
        mydb.updateGridItemsFromDbToGridItem(list);
        mydb.close();

        // Trier et poster l'objet
        Collections.sort(list, new GridItemComparator.GridItemComparatorByPosition());
        try {
            iGridLauncherServiceListener.handleUpdateOf(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the cache when a refresh is forced or the cache is empty, then sends the requested
     * subset to the listener. The cache merges apps declaring the custom launcher category, the
     * extra list from getClariaAppsForRomZoom, ordinary launcher apps and the tutorial entry, all
     * sorted by name.
     */
    public void askInstalledApps(InstalledAppsType typeToSend, boolean forceRefreshOfInstalledApps) {
        List<GridItem> apps = null;

        // Remplir le cache des applis
        if (forceRefreshOfInstalledApps || installedAppsCache == null) {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<GridItem> androidApps = GridLauncherUtils.listGridItemApplicationsForIntent(context, mainIntent, true);

            Intent mainIntent2 = new Intent(Intent.ACTION_MAIN, null);
            mainIntent2.addCategory("com.garleza.category.GARLEZA_LAUNCHER");
            List<GridItem> filteredApps = GridLauncherUtils.listGridItemApplicationsForIntent(context, mainIntent2, false);

            filteredApps.addAll(GridLauncherUtils.getClariaAppsForRomZoom(context));
            filteredApps.addAll(androidApps);
            filteredApps.add(GridItemApplication.TUTO_ITEM);
            Collections.sort(filteredApps, new GridItemComparator.GridItemComparatorByName(context));

            installedAppsCache = filteredApps;

            // Cette boucle peut être bloquante, car elle n'est destinée qu'à remplir le cache.
            for (GridItem gridItemApplication: installedAppsCache ) {
                gridItemApplication.getGoodLabel(context);
            }
        }

        // Remplir la liste du type demandé, à supposer qu'installedAppsCache soit remplie.
        if (installedAppsCache != null) {
            switch (typeToSend) {
                case CLARIA:
                    apps = GridLauncherUtils.getClariaApps(installedAppsCache);
                    break;
                case ANDROID:
                    apps = GridLauncherUtils.getAndroidApps(installedAppsCache);
                    // Prepends the Android-home action only once; the contains check stops
                    // repeated requests from inserting it again.
                    if (!apps.contains(GridItemAction.LAUNCH_ANDROID_HOME)) {
                        apps.add(0, GridItemAction.LAUNCH_ANDROID_HOME);
                    }
                    break;
                case ALL:
                    // ALL returns the cache itself, so the prepended home action becomes part of
                    // the cache and sits at index 0 until the cache is re-sorted.
                    apps = installedAppsCache;
                    if (!apps.contains(GridItemAction.LAUNCH_ANDROID_HOME)) {
                        apps.add(0, GridItemAction.LAUNCH_ANDROID_HOME);
                    }

                    break;
            }
        }

        // Poster le résultat au client
        try {
            // The preload from GridLauncherService.onCreate can run before any listener is
            // registered; in that case the result only fills the cache.
            if (iGridLauncherServiceListener != null) {
                iGridLauncherServiceListener.handleListApps(apps);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Loads a folder's items and resolves its parent: 0 is the home folder, positive ids are
     * looked up, and any other id leaves the parent null. It then runs the icon migration and the
     * first-start import, each of which reloads by recursion, and finally sends the list and
     * parent to the listener.
     */
    public void askGridItems(int idFolder) {
        GridItemsDb mydb = new GridItemsDb(context);
        List<GridItem> list = mydb.listGridItems(idFolder);
        GridItemFolder folderParent = null;

        if (idFolder > 0) {
            GridItem gridItemFolder = mydb.getGridItemFolderByIdFolder(idFolder);
            // The row found for the id is used as the parent only if its type is FOLDER. Otherwise
            // the parent stays null, and the migration and tutorial steps are skipped.
            if (gridItemFolder != null && gridItemFolder.getType() == GridItemType.FOLDER) {
                folderParent = (GridItemFolder)gridItemFolder;
            }
        } else if (idFolder == 0) {
        	folderParent = GridItemFolder.HOME_FOLDER;
        }

        mydb.close();

        // Migration des anciennes icônes prédéfinies (au plus 3 tentatives par dossier)
        if (folderParent != null) {
            // Migration runs unless the same folder has already had three tries in a row. For
            // example, folder 5 with old icons is tried with the counter at 1, then retried at 2
            // and at 3. A fourth request for folder 5 skips migration and sends the list, and
            // asking for another folder resets the counter.
            if (folderParent.getNewIdFolder() != updateDatabaseForNewPredefinedIconsFolder || updateDatabaseForNewPredefinedIconsCounter < 3) {
                if (folderParent != null && folderParent.getNewIdFolder() != updateDatabaseForNewPredefinedIconsFolder) {
                    updateDatabaseForNewPredefinedIconsCounter = 0;
                }

                updateDatabaseForNewPredefinedIconsFolder = folderParent.getNewIdFolder();
                updateDatabaseForNewPredefinedIconsCounter++;

                boolean mustRetry = updateDatabaseForNewPredefinedIcons(folderParent, list);
                if (mustRetry) {
                    // Reloads the folder so the sent list has the rewritten icons; the return
                    // stops this call from also sending the old list.
                    askGridItems(idFolder);
                    return;
                }
            }
        }

        // Premier démarrage : importer la configuration par défaut.
        if (list.size() == 0 && idFolder == 0 && !GridLauncherPreferences.i().isDefaultConfigurationLoaded()) {
            // The flag is set before importing, so the recursive reload cannot import again. If
            // the home folder is still empty after the import, the flag also stops it from
            // looping.
            GridLauncherPreferences.i().setDefaultConfigurationLoaded(true);
            GridLauncherDefaultConfiguration.importDefaultConfiguration(context);
            if (GridLauncherPreferences.i().setDefaultConfigurationLoaded(true)) {
                askGridItems(idFolder);
                return;
            }
        }

        // The tutorial entry is appended for display only; updateByListPosition strips it out
        // again before anything is stored.
        if (folderParent == GridItemFolder.HOME_FOLDER) {
            boolean tutorialPassed = TutorialManager.isPassed(context);
            if (!tutorialPassed) {
                list.add(GridItemApplication.TUTO_ITEM);
            }
        }
       
        try {
            // Any exception from the callback is logged, so a failed delivery does not escape
            // stateChanged.
            iGridLauncherServiceListener.handleListGridItems(list, folderParent);
        } catch (Exception e) {
            Log.e(TAG, "askGridItems: ", e);
        }
    }

    public void registerListener(IGridLauncherServiceListener iGridLauncherServiceListener) {
        this.iGridLauncherServiceListener = iGridLauncherServiceListener;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    // Un PACKAGE_CHANGED est converti en PACKAGE_ADDED (avec REPLACING) ou en PACKAGE_REMOVED selon l'état du package.
    private void updatePackageAddRemove(UpdateApplicationTransport updateApplicationTransport) {
        // Events without a package name or an action are ignored. The receiver passes the data
        // string in URI form, so "package:com.example.app" is cut to "com.example.app" here.
        if (updateApplicationTransport == null || updateApplicationTransport.packageName == null || updateApplicationTransport.androidAction == null) return;
        if (updateApplicationTransport.packageName.startsWith("package:")) updateApplicationTransport.packageName = updateApplicationTransport.packageName.substring("package:".length());

        // CHANGED must be rewritten first, because the two update steps below act only on ADDED
        // and REMOVED.
        if (updateApplicationTransport.androidAction != null && updateApplicationTransport.androidAction.equals(Intent.ACTION_PACKAGE_CHANGED)) {
            updateAndroidActionAppChanged(updateApplicationTransport);
        }

        updatePackageAddRemoveInHomescreen(updateApplicationTransport);
        updatePackageAddRemoveInListApps(updateApplicationTransport);
    }

    /**
     * A disabled package takes the removal path with the broadcast's replacing flag. A re-enabled
     * package becomes a replacing ADDED, which restores it in the app cache but adds no
     * home-screen icon, because the home-screen step skips replacing adds.
     */
    private void updateAndroidActionAppChanged(UpdateApplicationTransport updateApplicationTransport) {
        // Si le package est désactivé, alors on va faire comme si l'utilisateur avait supprimé cette appli.
        boolean appEnabled = GridLauncherUtils.isAppIsEnabled(updateApplicationTransport.packageName, context);
        if (appEnabled == false) {
            // Désinstallation forcée !
            updateApplicationTransport.androidAction = Intent.ACTION_PACKAGE_REMOVED;
        } else {
            // Compenser la désactivation forcée par le CHANGED lorsque l'appli redevient valide
            updateApplicationTransport.androidAction = Intent.ACTION_PACKAGE_ADDED;
            updateApplicationTransport.replacing = true;
        }
    }

    /**
     * Edits the cache only if it has been built. An add uses the package's launch activity, so a
     * package without one is not added. A removal drops every cached application entry of the
     * package, unless the broadcast marks a replacement. The listener gets the whole cache only
     * when something changed.
     */
    private void updatePackageAddRemoveInListApps(UpdateApplicationTransport updateApplicationTransport) {
        PackageManager packageManager = context.getPackageManager();
        boolean changed = false;

        if (installedAppsCache != null) {
            if (Intent.ACTION_PACKAGE_ADDED.equals(updateApplicationTransport.androidAction)) {
                // Installer tel package dans le cache des applications
                Intent launchIntent = packageManager.getLaunchIntentForPackage(updateApplicationTransport.packageName);
                ComponentName componentAppToInstall = (launchIntent != null) ? launchIntent.getComponent() : null;
                if (componentAppToInstall != null && componentAppToInstall.getPackageName() != null && componentAppToInstall.getClassName() != null) {
                    // Ne pas rajouter l'élément s'il est déjà dans le cache
                    for (GridItem searchAppsGridItem: installedAppsCache) {
                        if (searchAppsGridItem.getType() == GridItemType.APPLICATION &&
                                componentAppToInstall.getPackageName().equals(((GridItemApplication) searchAppsGridItem).getPackageName()) &&
                                componentAppToInstall.getClassName().equals(((GridItemApplication) searchAppsGridItem).getActivityName())) {
                            // Returning here also skips the callback, since nothing changed.
                            return;
                        }
                    }

                    GridItemApplication gridItemApplication = new GridItemApplication();
                    gridItemApplication.setPackageName(componentAppToInstall.getPackageName());
                    gridItemApplication.setActivityName(componentAppToInstall.getClassName());
                    // The new entry carries only package and activity names. The cache is
                    // re-sorted by name to keep the order that askInstalledApps produced.
                    installedAppsCache.add(gridItemApplication);

                    // Trier
                    GridItemComparator.GridItemComparatorByName gridItemComparatorByName = new GridItemComparator.GridItemComparatorByName(context);
                    Collections.sort(installedAppsCache, gridItemComparatorByName);

                    changed = true;
                }
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(updateApplicationTransport.androidAction) && !updateApplicationTransport.replacing) {
                // Retirer du cache
                Iterator<GridItem> iterator = installedAppsCache.iterator();
                while (iterator.hasNext()) {
                    GridItem gridItem = iterator.next();
                    if (gridItem.getType() == GridItemType.APPLICATION) {
                        GridItemApplication gridItemApplication = (GridItemApplication)gridItem;
                        if (gridItemApplication.getPackageName() != null && updateApplicationTransport.packageName != null && gridItemApplication.getPackageName().equals(updateApplicationTransport.packageName)) {
                            iterator.remove();
                            changed = true;
                        }
                    }
                }
            }

            if (changed) {
                try {
                    iGridLauncherServiceListener.handleListApps(installedAppsCache);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void updatePackageAddRemoveInHomescreen(UpdateApplicationTransport updateApplicationTransport) {
        // Removal scans every stored folder plus the home folder and drops the package's
        // application items. It then rewrites each affected folder so the positions close up. For
        // example, home [A(x), B, C(x)] with package x removed becomes [B] at position 0. The
        // launcher's own package is never removed this way.
        if (!updateApplicationTransport.replacing && Intent.ACTION_PACKAGE_REMOVED.equals(updateApplicationTransport.androidAction)) {
            GridItemsDb mydb = new GridItemsDb(context);

            List<GridItem> gridItemFolders = mydb.listGridItemFolders();
            gridItemFolders.add(GridItemFolder.HOME_FOLDER);

            for (GridItem gridItemFolder: gridItemFolders) {
                List<GridItem> folderGridItems = mydb.listGridItems(((GridItemFolder)gridItemFolder).getNewIdFolder());

                boolean folderNeedsReupdate = false;
                Iterator<GridItem> iterator = folderGridItems.iterator();
                while (iterator.hasNext()) {
                    GridItem gridItem = iterator.next();
                    if (gridItem.getType() == GridItemType.APPLICATION && !updateApplicationTransport.packageName.equals(context.getPackageName()) && updateApplicationTransport.packageName.equals(((GridItemApplication)gridItem).getPackageName())) {
                        folderNeedsReupdate = true;
                        iterator.remove();
                    }
                }

                // The shared connection is passed in so updateByListPosition leaves it open for
                // the remaining folders; this call also sends the rewritten folder to the
                // listener.
                if (folderNeedsReupdate) updateByListPosition((GridItemFolder)gridItemFolder, folderGridItems, true, mydb);
            }
            mydb.close();
        }

        // Ajouter l'application dans la base de données de la home page
        if (!updateApplicationTransport.replacing && Intent.ACTION_PACKAGE_ADDED.equals(updateApplicationTransport.androidAction)) {
            PackageManager packageManager = context.getPackageManager();
            String packageName = null;
            String className = null;

            // Only a package with a launch activity gets an icon. The icon is appended to the home
            // list, so if four items are already stored it takes position 4.
            Intent launchIntent = packageManager.getLaunchIntentForPackage(updateApplicationTransport.packageName);
            if (launchIntent != null && launchIntent.getComponent() != null) {
                packageName = launchIntent.getComponent().getPackageName();
                className = launchIntent.getComponent().getClassName();
            }

            if (packageName != null && className != null) {
                GridItemsDb mydb = new GridItemsDb(context);
                List<GridItem> homescreenList = mydb.listGridItems(GridItemFolder.HOME_FOLDER.getId());

                GridItemApplication gridItemApplication = new GridItemApplication();
                gridItemApplication.setActivityName(className);
                gridItemApplication.setPackageName(packageName);
                homescreenList.add(gridItemApplication);

                updateByListPosition(GridItemFolder.HOME_FOLDER, homescreenList, true, mydb);
                mydb.close();
            }
        }
    }

    // Remplace les anciennes icônes prédéfinies des dossiers par leurs drawables
    private boolean updateDatabaseForNewPredefinedIcons(GridItemFolder folderParent, List<GridItem> list) {
        // Only two old folder icons are recognised, each in a binarized and a normal form, and
        // both map to a drawable reference; other icons with those prefixes stay as they are. When
        // any item changes, the whole list is rewritten and a reload is sent, and returning true
        // tells askGridItems to reload too.
        GridItemsDb mydb = new GridItemsDb(context);
        boolean changed = false;
        Iterator<GridItem> iterator = list.iterator();

        while (iterator.hasNext()) {
            GridItem gridItem = iterator.next();

            if (gridItem.getIcon() != null && (gridItem.getIcon().startsWith("#RES_BINARIZED$") || gridItem.getIcon().startsWith("#RES_NORMAL$"))){
                if (gridItem.getIcon().equals("#RES_BINARIZED$predefinedicons/garleza_launcher_predefinedicons_utilities_folder.bin") ||
                        gridItem.getIcon().equals("#RES_NORMAL$predefinedicons/garleza_launcher_predefinedicons_utilities2.png")) {
                    changed = true;
                    gridItem.setIcon("#RES_DRAWABLE$" + PredefinedIcons.getStringReference(R.drawable.garleza_launcher_predefinedicons_utilities_folder_icon));
                } else if (gridItem.getIcon().equals("#RES_BINARIZED$predefinedicons/garleza_launcher_predefinedicons_entertainment_folder.bin") ||
                        gridItem.getIcon().equals("#RES_NORMAL$predefinedicons/garleza_launcher_predefinedicons_entertainment2.png")) {
                    changed = true;
                    gridItem.setIcon("#RES_DRAWABLE$" + PredefinedIcons.getStringReference(R.drawable.garleza_launcher_predefinedicons_entertainment_folder_icon));
                }
            }
        }

        if (changed) updateByListPosition(folderParent, list, true, mydb);
        mydb.close();

        return changed;
    }
}
