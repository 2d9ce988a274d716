/*
 * Records log lines into a file on one background HandlerThread, and can send that file as
 * feedback. Public calls such as start, stop, write, uploadFile and quit only post messages. The
 * handler runs those messages one at a time in the order sent, so opening, writing, rotating and
 * deleting files happen in the order requested. Two file names are used in turn: openFile picks a
 * name that is missing, or else reuses the older file's name, so the previous session's file
 * survives. getInstance with a folder creates one static instance, and quit clears it.
 */
package com.velreren.plugin.qimo.filelogger;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.velreren.plugin.qimo.DebugLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

/**
 * 
 * Writes log messages into two alternating files on a background thread.
 */
public class FileLogger {
    private static final String TAG = FileLogger.class.getSimpleName();
    private Context mContext;
    /**
     * A file larger than 1,048,576 bytes is deleted and started again before the next write.
     */
    private static final int LOG_WRITE_MAX_SIZE = 1024 * 1024;
    /**
     * Only the last 524,288 bytes of the file are read for upload.
     */
    private static final int LOG_UPLOAD_MAX_SIZE = 512 * 1024;
    private static final String FILENAME1 = "qimo.log";
    private static final String FILENAME2 = "qimo1.log";
    private File mFile1;
    private File mFile2;
    /**
     * The file being written now; it stays null until the first openFile runs createFile.
     */
    private File mLogFile;
    private static FileLogger mInstance = null;
    // file logger
    private String mFileFolder;
    private BufferedWriter mFileWriter;
    /**
     * Changed by the start, stop and quit messages on the handler thread, but read by write,
     * uploadFile and clearFiles on the caller's thread.
     */
    private boolean mFileLoggerEnabled = false;
    // handler
    private HandlerThread mLogHandlerThread;
    /**
     * Becomes null once the quit message has run; start, stop, write and uploadFile then do
     * nothing.
     */
    private Handler mLogFileHandler;

    private static final int MSG_OPEN_FILE      = 1;
    private static final int MSG_CLOSE_FILE     = 2;
    private static final int MSG_WRITE_LOG      = 3;
    private static final int MSG_UPLOAD_FILE    = 4;
    private static final int MSG_CLEAR_FILE     = 5;
    private static final int MSG_FILE_LOGGER_START  = 6;
    private static final int MSG_FILE_LOGGER_STOP   = 7;
    private static final int MSG_QUIT           = 8;
    
    private FileLogger(Context context, String fileFolder) {
        mContext = context;
        mFileFolder = fileFolder;
        init();
    }

    /**
     * Only the first call's context and folder are used. Later calls return the existing instance
     * until quit clears it.
     */
    public synchronized static FileLogger getInstance(Context context, String folderPath) {
        if (mInstance == null) {
            synchronized (FileLogger.class) {
                mInstance = new FileLogger(context, folderPath);
            }
        }
        return mInstance;
    }

    public synchronized static FileLogger getInstance() {
        return mInstance;
    }
    
    /*
     * 初始化FileLogger
     */
    public void init() {
        DebugLog.i(TAG, "init");
        // Only File objects are made here; the files themselves are created when openFile runs.
        mFile1 = new File(mFileFolder, FILENAME1);
        mFile2 = new File(mFileFolder, FILENAME2);
        File fileFolder = new File(mFileFolder);
        if (!fileFolder.exists()) {
            fileFolder.mkdirs();
        }
        
        mFileLoggerEnabled = false;
        /*
         * init handler
         */
        mLogHandlerThread = new HandlerThread("FileLoggerHandlerThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // The thread was just created, so it is started here and the handler is bound to its
        // looper. Every message below runs on that thread.
        if(!mLogHandlerThread.isAlive()) {
            mLogHandlerThread.start();
            mLogFileHandler = new Handler(mLogHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    IUpdateDebugStateCallback callback;
                    switch (msg.what) {
                    case MSG_OPEN_FILE:
                        openFile();
                        break;
                        
                    case MSG_CLOSE_FILE:
                        closeFile();
                        break;

                    case MSG_WRITE_LOG:
                        writeFile((LogMessage) msg.obj);
                        break;

                    case MSG_UPLOAD_FILE:
                        uploadFileToUrl((ISendFeedbackCallback) msg.obj);
                        break;

                    case MSG_CLEAR_FILE:
                        clearFiles();
                        break;

                     case MSG_FILE_LOGGER_START:
                         // A repeated start returns at once, without calling the callback or
                         // reopening the file.
                         if(mFileLoggerEnabled) {
                             DebugLog.i(TAG, "already started");
                             return;
                         }
                         DebugLog.i(TAG, "log started");
                         mFileLoggerEnabled = true;
                         callback = (IUpdateDebugStateCallback)(msg.obj);
                         if(callback != null) {
                             // The callback runs on the handler thread before the file is opened.
                             callback.result();
                         } else {
                             DebugLog.i(TAG, "callback is null");
                         }
                         // Each start opens a session file through createFile, which picks or
                         // frees one of the two names.
                         openFile();
                         break;
                     
                     case MSG_FILE_LOGGER_STOP:
                         // The flag is cleared first, so write messages still in the queue are
                         // logged and skipped instead of written.
                         mFileLoggerEnabled = false;
                         callback = (IUpdateDebugStateCallback)(msg.obj);
                         if(callback != null) {
                             callback.result();
                             closeFile();
                         } else {
                             DebugLog.i(TAG, "callback is null");
                             closeFile();
                         }
                         break;

                     case MSG_QUIT:
                         mFileLoggerEnabled = false;
                         callback = (IUpdateDebugStateCallback)(msg.obj);
                         if(callback != null) {
                             callback.result();
                         } else {
                             DebugLog.i(TAG, "callback is null");
                         }
                         // Queued messages, including pending writes, are dropped before the
                         // writer is closed and the looper stopped.
                         mLogFileHandler.removeCallbacksAndMessages(null);
                         closeFile();
                         mLogHandlerThread.quit();
                         mLogFileHandler = null;
                         break;

                    default:
                        break;
                    }
                }
            };
            DebugLog.i(TAG, "handler is ready");
        }
    }
    
    
    /*
     * start logging
     */
    public void start(IUpdateDebugStateCallback callback) {
        if(mLogFileHandler != null) {
            DebugLog.i(TAG, "start called");
            // The callback is carried in msg.obj and is called from the handler thread.
            Message msg = Message.obtain(mLogFileHandler, MSG_FILE_LOGGER_START, callback);
            mLogFileHandler.sendMessage(msg);
        }
    }
    
    /*
     * stop logging and close the file
     */
    public void stop(IUpdateDebugStateCallback callback) {
        if(mLogFileHandler != null) {
            DebugLog.i(TAG, "stop called");
            Message msg = Message.obtain(mLogFileHandler, MSG_FILE_LOGGER_STOP, callback);
            mLogFileHandler.sendMessage(msg);
        }
    }
    
    /*
     * quit handler thread
     */
    public void quit(IUpdateDebugStateCallback callback) {
        DebugLog.i(TAG, "quit called");
        if(mLogFileHandler != null) {
            DebugLog.i(TAG, "quit");
            Message msg = Message.obtain(mLogFileHandler, MSG_QUIT, callback);
            mLogFileHandler.sendMessage(msg);
        }
        // The static instance is cleared at once, before the quit message runs. The next
        // getInstance with a folder therefore builds a new logger and a new thread.
        mInstance = null;
    }
    
    /*
     * open file
     */
    private void openFile() {
        DebugLog.i(TAG, "openFile");
        // The old writer must be closed first, because openFileWriter only creates a writer when
        // the field is null.
        closeFileWriter();
        createFile();
        openFileWriter();
    }
    
    /*
     * close file
     */
    private void closeFile(){
        DebugLog.i(TAG, "closeFile");
        closeFileWriter();
    }
    
    private void openFileWriter() {
        DebugLog.i(TAG, "openFileWriter");
        if(mFileWriter == null) {
            try {
                // The writer uses append mode and UTF-8. If opening fails, the field stays null
                // and writes are skipped.
                mFileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(mLogFile, true),"UTF-8"));
            }catch (FileNotFoundException e) {
                e.printStackTrace();
                DebugLog.e(TAG, "File " + mLogFile.getAbsolutePath() + " not found");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                DebugLog.e(TAG, "exception=" + e.toString());
            }
        }
    }
    
    private void closeFileWriter() {
        DebugLog.i(TAG, "closeFileWriter");
        if(mFileWriter != null) {
            try {
                // Closing flushes the buffered text. Setting the field back to null lets
                // openFileWriter create a new writer.
                mFileWriter.close();
                mFileWriter = null;
            } catch (IOException e) {
                e.printStackTrace();
                DebugLog.e(TAG, "exception=" + e.toString());
            }
        }
    }

    
    /*
     * writeFile
     */
    private void writeFile(LogMessage msg) {
        // For example, at 1,048,577 bytes the current file is deleted. openFile's createFile then
        // finds a missing name, and logging goes on in an empty file.
        if (checkFileLimit()) {
            FileUtil.deleteFile(mLogFile);
            openFile();
        }
        // The write is skipped, with a log line, when no writer is open or logging is off.
        if((mFileWriter != null) && (mFileLoggerEnabled == true)) {
            try {
                // There is no flush here. The text reaches disk when the buffer fills or the
                // writer is closed.
                mFileWriter.write(msg.getMessage());
            } catch (IOException e) {
                DebugLog.e(TAG, "exception=" + e.toString());
            }
        } else {
            DebugLog.i(TAG, "FileLogger is disabled, no longer accept log to write");
        }

    }
    
    public boolean checkLogDebugIsOpen(){
        return mFileLoggerEnabled;
    }
    
    private void uploadFileToUrl(ISendFeedbackCallback callback) {
        DebugLog.i(TAG, "uploadFileToUrl");
        // If no file was ever opened, an empty log is sent.
        String log = (mLogFile != null) ? readFile(mLogFile) : "";
        Feedback sendToFeedback = new Feedback();
        // The log text is already in memory, so deleting the file below does not change what is
        // sent.
        sendToFeedback.sendFeedback(mContext, log, callback);
        if (mLogFile != null) {
            FileUtil.deleteFile(mLogFile);
        }
    }
    
    public void clearFiles() {
        DebugLog.i(TAG, "clearFiles");
        Handler handler = mLogFileHandler;
        // Calls from other threads are reposted to the handler thread, so the deletion comes after
        // the writes already queued. Once the handler is gone, the work runs on the caller's
        // thread.
        if (handler != null && Looper.myLooper() != handler.getLooper()) {
            handler.sendEmptyMessage(MSG_CLEAR_FILE);
            return;
        }
        closeFileWriter();
        // file delete
        if (mFile1 != null) {
            FileUtil.deleteFile(mFile1);
        }
        if (mFile2 != null) {
            FileUtil.deleteFile(mFile2);
        }
        // While logging is on, a new file is opened so later writes still have somewhere to go.
        if (mFileLoggerEnabled) {
            openFile();
        }
    }
    
    public void write(char type, String tag, String msg, Throwable tr) {
        Handler handler = mLogFileHandler;
        if(handler == null) {
            return;
        }
        // The flag is checked on the caller's thread, so no message is built while logging is off.
        if(mFileLoggerEnabled != true) {
            return;
        }
        // Thread name, pid and tid are captured here, because the handler thread would report its
        // own.
        LogMessage logMsg = new LogMessage(type, tag, Thread.currentThread().getName(),
                    android.os.Process.myPid(), android.os.Process.myTid(), msg, tr);
        Message message = Message.obtain(handler, MSG_WRITE_LOG, logMsg);
        handler.sendMessage(message);
    }
    
    public void uploadFile(ISendFeedbackCallback callback) {
        DebugLog.i(TAG, "uploadFile");
        if(mFileLoggerEnabled) {
            // stop is queued first, so the file is closed and its buffer flushed before the upload
            // message reads it. Logging stays off afterward.
            stop(null);
        }
        if(mLogFileHandler != null) {
            Message msg = Message.obtain(mLogFileHandler, MSG_UPLOAD_FILE, callback);
            mLogFileHandler.sendMessage(msg);
        }
    }
    
    public String readFile(File logFile) {
        DebugLog.i(TAG, "readFile");
        StringBuffer str = new StringBuffer("");
        RandomAccessFile fileFeader = null;
        try {
            fileFeader = new RandomAccessFile(logFile, "r");
            long allLength = fileFeader.length();
            long startCount = 0;
            // For example, a 600,000-byte file seeks to byte 75,712, so the last 524,288 bytes are
            // read.
            if(allLength > LOG_UPLOAD_MAX_SIZE) {
                startCount = allLength - LOG_UPLOAD_MAX_SIZE;
                fileFeader.seek(startCount);
            }
            // only the first line read goes in without a leading line break
            for(long i = allLength; startCount < i; i--){
                // Each pass reads one line and i drops by one per line. The byte count only bounds
                // the loop; it really ends when readLine returns null.
                String string = fileFeader.readLine();
                if (string != null) {
                    // readLine turns each byte into one char. Encoding back as ISO-8859-1 restores
                    // the bytes so they can be decoded as UTF-8.
                    string = new String(string.getBytes("ISO-8859-1"), "UTF-8");
                }
                if( string != null )
                {
                    if(i < fileFeader.length()) {
                        str.append("\r\n"+ string);
                    } else {
                        str.append(string);
                    }
                }else{
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(fileFeader != null) {
                try {
                    fileFeader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Read errors are printed, and the text gathered up to that point is returned. It is empty
        // if the file could not be opened.
        return str.toString();
    }
    
    public long getFileLength() {
        return mLogFile.length();
    }

   
    public boolean checkFileLimit() {
        // Returns true only when the size is strictly above 1,048,576 bytes.
        if(LOG_WRITE_MAX_SIZE < getFileLength()) {
            return true;
        } else {
            return false;
        }
    }
   
    public void createFile() {
        // Picks qimo.log if it is missing, else qimo1.log if that is missing. When both exist, the
        // older one by modification time is deleted and its name reused, so the newer file is
        // kept.
        if(!mFile1.exists()) {
            mLogFile = mFile1;
        } else if (!mFile2.exists()) {
            mLogFile = mFile2;
        } else {
            // Equal timestamps fall to the else branch, which replaces qimo1.log.
            if(mFile1.lastModified() < mFile2.lastModified()) {
                FileUtil.deleteFile(mFile1);
                mLogFile = mFile1;
            } else {
                FileUtil.deleteFile(mFile2);
                mLogFile = mFile2;
            }
        }
    }
}
