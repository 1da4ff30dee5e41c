/*
 * Extracts a local update archive, opened from a file path or a content URI, into the local update
 * directory. It then checks the extracted files and hands the result to the handler. run() does
 * the work in three stages. First it unzips the archive, skipping any entry that would resolve
 * outside the target directory. For downgrade archives it then checks the marker files and renames
 * the inner zip. Finally listSubFiles() collects the extracted zip packages, their info is saved,
 * and OtaPackageVerifier verifies them. Each failure stops the stages early and is reported
 * through sendResult() as a negative code; otherwise the verifier's result is sent.
 */
package update.local;

import app.download.StringBuildHelper;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.ota.core.FileManager;
import app.ota.core.OtaPackageVerifier;

import app.prefs.DefaultPrefStore;

import com.oplus.common.OtaCommonUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ota.util.LogMessageBuilder;
import ota.util.Logger;
import ziputil.ZipPreparer;

import docfile.ContentUriInfo;

public final class UnzipLocalPackageRunnable implements Runnable
{
  /**
   * Filled only in run(). Packages that carry readPackageEntries() data are inserted at index 0,
   * so they come ahead of plain packages when the list reaches verifyPackages().
   */
  private ArrayList packageList = new ArrayList();

  private Context context;

  private Handler handler;

  private String filePath;

  /**
   * Stays null until run() sets it after extraction; listSubFiles() reads it, so it must not be
   * called before that point.
   */
  private String fileName;

  /**
   * Stored only to be passed on to LocalPackageInfoUtil.saveLocalPackageInfo().
   */
  private int sourceType;

  public UnzipLocalPackageRunnable(int paramInt, Context paramContext,
      Handler paramHandler, String paramString)
  {
    this.context = paramContext;
    this.handler = paramHandler;
    this.filePath = paramString;
    this.sourceType = paramInt;
  }

  /**
   * Walks depth-first and appends into paramArrayList, which is also the return value. A directory
   * is added after its own contents. Only an unlistable top-level path returns null; an unlistable
   * nested directory just adds nothing, because the recursive return value is ignored.
   */
  public final List listSubFiles(String paramString, ArrayList<File> paramArrayList)
  {
    Logger.d("UnzipLocalPackageRunnable", "getAllSubFileList path = " + paramString);
    File[] subFiles = new File(paramString).listFiles();
    if (subFiles == null) {
      Logger.d("UnzipLocalPackageRunnable", "getAllSubFileList subFiles = null");
      return null;
    }
    int i = 0;

    while (i < subFiles.length)
    {
      if (subFiles[i].isDirectory()) {
        listSubFiles(subFiles[i].getPath(), paramArrayList);
      }
      Logger.d("UnzipLocalPackageRunnable", "getAllSubFileList = " + subFiles[i].getPath());
      // For an opex archive, files named ovl_update* are left out of the list, whether they are
      // files or directories.
      if ((this.fileName.contains("oplus_ota_opex_local.zip")) && (subFiles[i].getName().startsWith("ovl_update")))
        Logger.d("UnzipLocalPackageRunnable", "skip add opex = " + subFiles[i].getPath());
      else {
        paramArrayList.add(subFiles[i]);
      }
      i += 1;
    }
    return paramArrayList;
  }

  /**
   * Every outcome of run() arrives as message what 11103 with the code under the "result" key. The
   * unzip success code 1 and the intermediate code 3 are never sent.
   */
  protected final void sendResult(int paramInt)
  {
    LogMessageBuilder.logValue("setResult ,result = ", paramInt, "UnzipLocalPackageRunnable");
    Message localMessage = this.handler.obtainMessage();
    localMessage.what = 11103;
    Bundle localBundle = new Bundle();
    localBundle.putInt("result", paramInt);
    localMessage.setData(localBundle);
    this.handler.sendMessage(localMessage);
  }

  @Override
  public final void run()
  {
    Logger.d("UnzipLocalPackageRunnable", "UnzipLocalPackageRunnable start !!!!");
    String str = this.filePath;
		Context context = this.context;
    // Entries are written relative to this directory, and listSubFiles() later scans the same
    // directory.
    String path = FileManager.getLocalUpdateDir().getAbsolutePath();
    int i;
    InputStream inputStream = null;
    ZipInputStream zipInputStream = null;
    OutputStream outputStream = null;
    FileOutputStream localFileOutputStream = null;
    // Each early failure sets i and breaks out of this labeled try. The finally block still closes
    // whatever was opened, and the code is then sent at the i != 1 check.
    openFile:
    try
    {
      File file = new File(str);
      if (file.exists()) {
        Logger.d("UnzipLocalPackageRunnable", "zipfile exist");
        // The size is stored before the free-space check, so it is recorded even when that check
        // fails with -104.
        DefaultPrefStore.getInstance().putLong2("local_pkg_size", file.length());
        inputStream = new FileInputStream(str);
      } else {
        // A path that is not an existing file is treated as a content URI; the permission request
        // uses flag 1, read access.
        Uri uri = Uri.parse(str);
        try {
          context.getContentResolver().takePersistableUriPermission(uri, 1);
          Logger.d("UnzipLocalPackageRunnable", "uri is granted");
          if (uri == null) {
            i = -8;
            break openFile;
          }
        } catch (SecurityException e) {
          Logger.error("UnzipLocalPackageRunnable", "takePersistableUriPermission ex");
          i = -7;
          break openFile;
        }
        DefaultPrefStore.getInstance().putLong2("local_pkg_size", ContentUriInfo.fromUri(context, uri).getLength());
        inputStream = context.getContentResolver().openInputStream(uri);
      }
      // The stream is already open here, so a -104 result still relies on the finally block to
      // close it.
      if (!LocalPackageInfoUtil.hasEnoughSpace()) {
        i = -104;
        break openFile;
      }
      ZipPreparer.prepare();
      zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
      // The trailing separator stops a sibling prefix from matching: with the directory /d/ota, an
      // entry resolving to /d/ota2/x does not start with "/d/ota/" and is skipped.
      String canonicalDir = new File(path).getCanonicalPath() + File.separator;
      while (true) {
        ZipEntry zipEntry = zipInputStream.getNextEntry();
        if (zipEntry == null) {
          break;
        }
        Logger.d("UnzipLocalPackageRunnable", "unzip entry name = " + zipEntry.getName());
        byte[] arrayOfByte = new byte[4096];
        String entryName = zipEntry.getName();
        File entryfile = new File(path + File.separator + entryName);
        Logger.d("UnzipLocalPackageRunnable", "unzip entry.isDirectory = " + zipEntry.isDirectory());
        // skip entries that would be written outside the unzip directory
        if (!entryfile.getCanonicalPath().startsWith(canonicalDir)) {
          continue;
        }
        if (zipEntry.isDirectory()) {
          entryfile.mkdirs();
          LocalPackageInfoUtil.logChmodResult(entryfile);
        } else {
          String entryDirPath = entryfile.getParent();
          if (entryDirPath != null) {
            File entryDir = new File(entryDirPath);
            Logger.d("UnzipLocalPackageRunnable", "unzip entryDir exist = " + entryDir.exists());
            if (!entryDir.exists()) {
              Logger.d("UnzipLocalPackageRunnable", "unzip entryDir name = " + entryDir.getName());
              entryDir.mkdirs();
            }
          }
          // An older copy is removed so that each run leaves only bytes from this archive.
          if (entryfile.exists()) {
            entryfile.delete();
          }
          localFileOutputStream = new FileOutputStream(entryfile);
          BufferedOutputStream bufferedOutPutStream = new BufferedOutputStream(localFileOutputStream, 4096);
          outputStream = bufferedOutPutStream;
          int size = 0;
          // read() returns -1 at the end of the current entry, not of the whole archive, so this
          // loop copies exactly one entry.
          while ((size = zipInputStream.read(arrayOfByte, 0, 4096)) != -1) {
            bufferedOutPutStream.write(arrayOfByte, 0, size);
          }
          bufferedOutPutStream.flush();
          bufferedOutPutStream.close();
          LocalPackageInfoUtil.logChmodResult(entryfile);
        }
      }
      zipInputStream.close();
      i = 1;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      i = -105;
    }
    finally
    {
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (IOException localIOException11) {
          localIOException11.printStackTrace();
        }
      }
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException localIOException12) {
          localIOException12.printStackTrace();
        }
      }
      if (zipInputStream != null) {
        try {
          zipInputStream.close();
        } catch (IOException localIOException14) {
          localIOException14.printStackTrace();
        }
      }
      if (localFileOutputStream != null)
        try {
          localFileOutputStream.close();
        } catch (IOException localIOException13) {
          localIOException13.printStackTrace();
        }
    }
    // Any code other than 1 means extraction failed, so none of the checks below run.
    if (i != 1) {
      sendResult(i);
      return;
    }
		Context context2 = this.context;
    String unzipPath = FileManager.getLocalUpdateDir().getAbsolutePath();
    // The name comes from the original path or URI, not from the extracted files, so the downgrade
    // and opex rules follow the name of the archive the user chose.
    this.fileName = OtaCommonUtil.getFileName(context2, Uri.parse(this.filePath));
    if (this.fileName.contains("oplus_ota_downgrade.zip")) {
      Logger.d("UnzipLocalPackageRunnable", "start check downgrade pkg completeness");
      if (!new File(StringBuildHelper.appendTwoStrings(StringBuildHelper.newBuilderWith(unzipPath), File.separator, "downgrade.txt")).exists()) {
        Logger.d("UnzipLocalPackageRunnable", "downgrade pkg have not downgrade.txt");
        i = -130;
      }
      else if (!new File(unzipPath + File.separator + "sig.txt").exists()) {
        Logger.d("UnzipLocalPackageRunnable", "downgrade pkg have not sig.txt");
        i = -131;
      } else {
        // A downgrade archive must contain downgrade.txt (-130) and sig.txt (-131), and then a
        // zip. Only the first name containing "zip" in listFiles() order is renamed to
        // ota_downgrade.zip.
        File[] subFiles2 = new File(unzipPath).listFiles();
        if (subFiles2 == null) {
          Logger.d("UnzipLocalPackageRunnable", "downgrade pkg have not subFiles");
          i = -132;
        }
        else
        {
          boolean zipFound = false;
          boolean renameSuccess = false;
          for (int j=0;j<subFiles2.length;j++) {
            if (subFiles2[j].getName().contains("zip")) {
              zipFound = true;
              renameSuccess = subFiles2[j].renameTo(
                  new File(StringBuildHelper.appendTwoStrings(
                      StringBuildHelper.newBuilderWith(unzipPath), File.separator,
                      "ota_downgrade.zip")));
              // A failed rename leaves i at -7, which skips the listing below and is sent at the i
              // != 0 check.
              if (!renameSuccess) {
                i = -7;
                break;
              }
              DefaultPrefStore.getInstance().putBoolean2("local_downgrade_pkg_flag", true);
              break ;
            }
          }
          if (!zipFound) {
            Logger.d("UnzipLocalPackageRunnable", "downgrade pkg have not zip file!");
            i = -133;
          }
          else if (renameSuccess) {
            i = 3;
          }
        }
      }
    }
		else {
      i = 3;
    }
    // Returned results are added to the instance list, so a second run() on the same object would
    // add to the entries already there.
    ArrayList localArrayList = this.packageList;
    if (i == 3)
    {
      ArrayList packageEntries = new ArrayList();
      List list = listSubFiles(unzipPath, new ArrayList());
      if ((list != null) && (((ArrayList)list).size() > 0)) {
        String otaPath = "";
        long pkgSize = 0L;
        for (int m = 0; m < ((ArrayList)list).size(); m++) {
          String subFilePath = ((File)((ArrayList)list).get(m)).getPath();
          Logger.d("UnzipLocalPackageRunnable", "subFiles filePath = " + subFilePath);
          // Only files whose path ends in "zip" become packages; txt markers and directories are
          // passed over.
          if ((!((File)((ArrayList)list).get(m)).isDirectory()) && (subFilePath.endsWith("zip")))
          {
            if ((this.fileName.contains("oplus_ota_opex_local.zip")) && (((File)((ArrayList)list).get(m)).getName().startsWith("ovl_update")))
            {
              Logger.d("UnzipLocalPackageRunnable", "skip add opex = " + ((File)((ArrayList)list).get(m)).getPath());
            } else {
              // The paths are joined with a leading '#': for a.zip and b.zip this gives
              // "#a.zip#b.zip", which is trimmed below to "a.zip#b.zip".
              otaPath = otaPath + "#" + subFilePath;
              pkgSize += ((File)((ArrayList<File>)list).get(m)).length();
              // Only these packages have their entries read. If several match, packageEntries
              // keeps the last one read, and that is what gets saved.
              if ((subFilePath.contains("my_manifest")) || (this.fileName.contains("oplus_ota_downgrade.zip")) || (this.fileName.contains("oplus_ota_opex_local.zip")))
              {
                packageEntries = LocalPackageInfoUtil.readPackageEntries(context, subFilePath);
                localArrayList.add(0, new OtaPackageVerifier.PackageSource(subFilePath, packageEntries));
              } else {
                localArrayList.add(new OtaPackageVerifier.PackageSource(subFilePath));
              }
            }
          }
        }
        // If no manifest, downgrade or opex package was found, no entries were read and the result
        // is -135.
        if (packageEntries.isEmpty()) {
          i = -135;
        }
        else
        {
          if (otaPath.startsWith("#")) {
            otaPath = otaPath.replaceFirst("#", "");
          }
          DefaultPrefStore.getInstance().writeValue("local_pkg_path", otaPath);
          // Its return value decides the next step: 0 continues to verification, and any other
          // value is sent as the result.
          i = LocalPackageInfoUtil.saveLocalPackageInfo(packageEntries, pkgSize, this.sourceType, context);
        }
      }
      else
      {
        Logger.d("UnzipLocalPackageRunnable", "writeUpdateInfo subFiles = null");
        i = -134;
      }
    }
    if (i != 0) {
      sendResult(i);
      return;
    }
    // The arguments 20 and true are passed through unchanged; the verifier's code is the final
    // result.
    i = OtaPackageVerifier.verifyPackages(context, localArrayList, 20, true);
    sendResult(i);
  }
}
