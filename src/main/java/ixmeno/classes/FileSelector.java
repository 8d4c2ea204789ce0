package ixmeno.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Dialog browser of the local file system. In file mode it lists the folders and the files
 * whose names end with one of the extensions, and a picked file goes to the listener. In folder
 * mode it lists folders only, and "Select" hands the folder being shown to the listener.
 */
public class FileSelector {
    private static final String PARENT_DIR = "..";

    public interface FileSelectedListener {
        void fileSelected(File file);
    }

    private final Activity mActivity;
    private final boolean mFolderMode;
    private String[] mExtensions = new String[0];
    private File mCurrentPath = new File("/");
    private FileSelectedListener mListener;

    private AlertDialog mDialog;
    private ArrayAdapter<String> mAdapter;
    private final List<File> mEntries = new ArrayList<File>();
    // The first mFolderCount entries (".." and the sub-folders) open; the rest are files.
    private int mFolderCount;

    public FileSelector(Activity activity, boolean folderMode) {
        mActivity = activity;
        mFolderMode = folderMode;
    }

    public void setExtension(String[] extensions) {
        mExtensions = extensions;
    }

    public void setStartPath(String path) {
        mCurrentPath = new File(path);
    }

    public FileSelector setFileListener(FileSelectedListener listener) {
        mListener = listener;
        return this;
    }

    public void showDialog() {
        mAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = new ListView(mActivity);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File picked = mEntries.get(position);
                if (position < mFolderCount) {
                    loadFolder(picked);
                } else {
                    mDialog.dismiss();
                    if (mListener != null) mListener.fileSelected(picked);
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(mCurrentPath.getPath());
        builder.setView(listView);
        if (mFolderMode) {
            builder.setPositiveButton("Select", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mListener != null) mListener.fileSelected(mCurrentPath);
                }
            });
        }
        builder.setNegativeButton("Cancel", null);
        mDialog = builder.create();
        loadFolder(mCurrentPath);
        mDialog.show();
    }

    /**
     * Fills the list with ".." (when the folder has a parent), then the sub-folders and, in file
     * mode, the matching files, each group sorted by name. An unreadable folder lists nothing
     * else.
     */
    private void loadFolder(File folder) {
        mCurrentPath = folder;
        mEntries.clear();
        List<String> names = new ArrayList<String>();

        File parent = folder.getParentFile();
        if (parent != null) {
            mEntries.add(parent);
            names.add(PARENT_DIR);
        }

        List<File> folders = new ArrayList<File>();
        List<File> files = new ArrayList<File>();
        File[] list = folder.listFiles();
        if (list != null) {
            for (File f : list) {
                if (f.isDirectory()) {
                    folders.add(f);
                } else if (!mFolderMode && hasExtension(f.getName())) {
                    files.add(f);
                }
            }
        }
        Comparator<File> byName = new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        };
        folders.sort(byName);
        files.sort(byName);
        for (File f : folders) {
            mEntries.add(f);
            names.add(f.getName() + "/");
        }
        mFolderCount = mEntries.size();
        for (File f : files) {
            mEntries.add(f);
            names.add(f.getName());
        }

        mAdapter.clear();
        mAdapter.addAll(names);
        mDialog.setTitle(folder.getPath());
    }

    private boolean hasExtension(String name) {
        String lower = name.toLowerCase();
        for (String ext : mExtensions) {
            if (lower.endsWith(ext.toLowerCase())) return true;
        }
        return false;
    }
}
