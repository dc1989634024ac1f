/*
 * Deletes cover files from one directory as a background task, in one of two modes chosen at
 * construction. The constructor turns each non-empty name into its MD5 form through Md5Utils, and
 * both accept and doRun read that set. In filter mode accept keeps a file only when its name
 * equals a stored hash; in the other mode each hash is used directly as a file name to remove.
 */
package com.tencent.mtt.external.novel.base.util;

import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.base.task.Task;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

class DeleteCoverFilesTask extends Task
  implements FileFilter
{
  File targetDir;
  boolean useFileFilter = true;

  /**
   * Empty when the collection is null or holds only empty names; filter mode then deletes every
   * plain file, and name mode deletes nothing.
   */
  HashSet<String> keepNameHashes = new HashSet();

  public DeleteCoverFilesTask(File paramFile, Collection<String> paramCollection, boolean paramBoolean)
  {
    this.targetDir = paramFile;
    this.useFileFilter = paramBoolean;
    if (paramCollection != null)
    {
      for (String str : paramCollection)
      {
        if (!TextUtils.isEmpty(str))
          this.keepNameHashes.add(Md5Utils.getMD5(str));
      }
    }
  }

  @Override
  public boolean accept(File paramFile)
  {
    // Directories fail isFile, so they are never listed for deletion.
    return (paramFile.isFile()) && (!this.keepNameHashes.contains(paramFile.getName()));
  }

  @Override
  public void cancel()
  {
  }

  // With the filter, deletes every file not in the hash set; otherwise deletes exactly the files named by it.
  public void doRun()
  {
    LogUtils.t("NovelCover.DeleteFiles", "run() +++++++");
    File[] files = null;
    if (this.useFileFilter)
    {
      // listFiles returns null when the path is not a readable directory; the null check below
      // then skips deletion.
      files = this.targetDir.listFiles(this);
    }
    else
    {
      ArrayList<File> namedFiles = new ArrayList<File>();
      for (String str : this.keepNameHashes)
      {
        if (!TextUtils.isEmpty(str))
          namedFiles.add(new File(this.targetDir, str));
      }
      if (!namedFiles.isEmpty())
        files = namedFiles.toArray(new File[namedFiles.size()]);
    }
    if ((files != null) && (files.length > 0))
    {
      int j = files.length;
      for (int k = 0; k < j; k++)
      {
        File file = files[k];
        // Whether delete succeeds is ignored; a named file that does not exist is simply passed
        // over.
        if (file != null)
          file.delete();
      }
    }
    LogUtils.t("NovelCover.DeleteFiles", "run() -------");
  }
}
