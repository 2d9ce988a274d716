/*
 * Deletes files under one directory when run as a player job, sparing any entry whose absolute
 * path was registered beforehand. Callers add keep paths before the job runs; onRun then walks the
 * tree recursively, deleting files in unkept subdirectories but leaving the directory entries
 * themselves in place.
 */
package qimo.qiyi.cast.ui.view.seekview;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.teldetix.video.jobmanager.PlayerJob;

public class CacheCleanJob extends PlayerJob {
    private String directory;
    /**
     * Matched by exact string equality against getAbsolutePath(), so each entry must be absolute
     * and spelled the same way.
     */
    private List<String> keepPaths = new ArrayList<>();
    public CacheCleanJob(int priority,String directory) {
        super(priority);
        this.directory =directory;
    }

    public void addKeepPath(String path){
        keepPaths.add(path);
    }

    @Override
    public Object onRun(Object[] params) {
        deleteUnkept(new File(directory));
        return null;
    }

    // Deletes everything under the given file except the kept paths.
    private void deleteUnkept(File file){
        if(file.exists()){
            File file1[] = file.listFiles();
            // listFiles gives null when the path is not a directory or cannot be read, and nothing
            // is deleted then.
            if(null==file1){
                return;
            }
            for(int i=0;i<file1.length;i++){
                boolean processed = false;
                for(int j=0;j<keepPaths.size();j++) {
                    if(file1[i].getAbsolutePath().equals(keepPaths.get(j))){
                        processed = true;
                        break;
                    }
                }
                if(!processed) {
                    if (file1[i].isDirectory()) {
                        deleteUnkept(file1[i]);
                    } else {
                        file1[i].delete();
                    }
                }
            }
        }
    }
}
