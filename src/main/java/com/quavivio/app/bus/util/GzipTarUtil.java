/*
 * Unpacks gzip-compressed tar archives into a directory in two passes. gunzipToTar decompresses
 * into a temporary tmp.tar inside the output directory, and untar writes each entry beneath that
 * directory, deletes the tar and returns the regular files written. extractTgzStream first copies
 * a stream into tmp.tgz in the same directory, runs both passes, then deletes tmp.tgz. The
 * temporary names are fixed, so two extractions into one directory must not run at the same time.
 * resolveEntryFile stops any entry from being written outside the output directory.
 */
package com.quavivio.app.bus.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

public class GzipTarUtil {

    public static final int BUFFER_SIZE = 2048;


    /**
     * The .tgz file itself is kept; only the intermediate tar is removed, by untar.
     */
    public static  List<File> extractTgz(File inputFile, File outputDir) throws IOException {
        File tar = gunzipToTar(inputFile, outputDir);
        return untar(tar, outputDir);
    }


    public static  List<File> extractTgzStream(InputStream inputFileStream, File outputDir) throws IOException {
        FileOutputStream fos = null;
        File output = null;
        try{
            output = new File(outputDir.getAbsolutePath() + File.separator +"tmp.tgz");
            fos = new FileOutputStream(output);
            // The caller's stream is wrapped but never closed here, so closing it remains the
            // caller's job.
            InputStream input = new BufferedInputStream(inputFileStream);
            final byte[] buffer = new byte[BUFFER_SIZE];
            int n = 0;
            while (-1 != (n = input.read(buffer))) {
                fos.write(buffer, 0, n);
            }
            // FileOutputStream keeps no buffer of its own, so the copied bytes are already in
            // tmp.tgz while fos is still open.
            return untar(gunzipToTar(output, outputDir), outputDir);
        }finally{
            try {
                if(fos != null){
                    fos.close();
                }
                if(output != null){
                    output.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static File gunzipToTar(File inputFile, File outputDir) throws IOException{
        FileOutputStream out = null;
        GzipCompressorInputStream gzipIn = null;
        InputStream is = null;
        try {
            final FileInputStream fis = new FileInputStream(inputFile);
            is = new BufferedInputStream(fis);

            // Any existing tmp.tar in the output directory is overwritten.
            File output = new File(outputDir.getAbsolutePath() + File.separator +"tmp.tar");
            out = new FileOutputStream(output);
            gzipIn = new GzipCompressorInputStream(is);
            final byte[] buffer = new byte[BUFFER_SIZE];
            int n = 0;
            while (-1 != (n = gzipIn.read(buffer))) {
                out.write(buffer, 0, n);
            }

            // The finally block closes out before the caller receives the file, so the tar is
            // complete when untar reads it.
            return output;

        }finally{
            try {
                if (out!= null) {
                    out.close();
                }
                if (gzipIn != null) {
                    gzipIn.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static List<File> untar(final File inputFile, final File outputDir) throws IOException {
        List<File> outputList = new LinkedList<File>();
        TarArchiveInputStream inputStream = null;
        FileOutputStream out = null;
        String outputPrefix = outputDir.getAbsolutePath() + File.separator;
        try {
            inputStream = new TarArchiveInputStream(new FileInputStream(inputFile));
            TarArchiveEntry entry = null;
            // TarArchiveInputStream.read returns -1 at the end of the current entry, so the inner
            // copy loop writes only that entry's data.
            while ((entry = inputStream.getNextTarEntry()) != null) {

                // Directory entries are created but not added to the returned list.
                if (entry.isDirectory()) {
                    File f = resolveEntryFile(outputDir, outputPrefix, entry.getName());
                    f.mkdirs();
                } else {

                    try {
                        File f = resolveEntryFile(outputDir, outputPrefix, entry.getName());
                        if(!f.getParentFile().exists()){
                            f.getParentFile().mkdirs();
                        }
                        if(!f.exists()){
                            f.createNewFile();
                        }

                        // An existing file at the entry path is truncated and replaced.
                        out = new FileOutputStream(f);
                        final byte[] buffer = new byte[BUFFER_SIZE];
                        int nread;
                        while (-1 != (nread = inputStream.read(buffer))) {
                            out.write(buffer, 0, nread);
                        }
                        out.flush();
                        outputList.add(f);
                    } finally {
                        if (out!= null) {
                            out.close();
                        }
                    }
                }
            }
            return outputList;

        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if(inputFile != null){
                    inputFile.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares canonical paths, which resolves ".." and symbolic links. For output directory
     * /data/out, the entry "a/b.txt" resolves to /data/out/a/b.txt and passes. The entry "../x"
     * resolves to /data/x and throws, which aborts the whole untar.
     */
    private static File resolveEntryFile(File outputDir, String outputPrefix, String entryName) throws IOException {
        String base = outputDir.getCanonicalPath();
        // The trailing separator keeps a sibling such as /data/outer from matching the prefix
        // /data/out.
        String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
        File f = new File(outputPrefix + entryName);
        String path = f.getCanonicalPath();
        if (!path.equals(base) && !path.startsWith(basePrefix)) {
            throw new IOException("Entry is outside of the output directory: " + entryName);
        }
        return f;
    }
}
