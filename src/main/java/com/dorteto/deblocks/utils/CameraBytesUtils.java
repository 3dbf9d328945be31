/*
 * Reads and writes raw camera frames as files, and turns frame file names back into parameters. A
 * name is expected to have five underscore-separated parts and end in ".bitlog".
 * getBytesFileParameters splits such a name into width, height, degree and a score taken from the
 * first part, and returns them as a NameBean. bytesToFile and fileToBytes do plain file I/O and
 * report failure by returning false or null instead of throwing.
 */
package com.dorteto.deblocks.utils;

import com.dorteto.base.module.log.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraBytesUtils {

    private final static String Suffix = ".bitlog";
    private final static String CUT = "_";

    /**
     * 获取帧模式
     * "_"分割
     * prefix_width_height_degree_时间戳.bitlog
     * @return  NameBean or null
     */
    public static NameBean getBytesFileParameters(String name){
        // name must not be null. An empty name, a missing suffix or a part count other than five
        // all return null.
        if(name.isEmpty()){
            return null;
        }
        if(!name.endsWith(Suffix)){
            return null;
        }
        // Example: "a_640_480_90_123.bitlog" splits into five parts, giving width 640, height 480
        // and degree 90; the last part is not read. An underscore inside the prefix raises the
        // count, so the name is rejected.
        String[] paraNames = name.split(CUT);
        if(paraNames.length != 5){
            return null;
        }
        NameBean nameBean = new NameBean();
        // The stored name is everything before the first ".bitlog".
        nameBean.setName(name.split(Suffix)[0]);
        // A non-numeric part throws NumberFormatException, which is not caught here, so that case
        // does not return null.
        nameBean.setWidth(Integer.parseInt(paraNames[1]));
        nameBean.setHeight(Integer.parseInt(paraNames[2]));
        nameBean.setDegree(Integer.parseInt(paraNames[3]));
        String scoreS = paraNames[0];
        float score ;
        if(scoreS.contains("fake")){
            score = Float.parseFloat(scoreS.substring(0,scoreS.indexOf("")));
        }else {
            score = Float.parseFloat(scoreS.substring(0,scoreS.indexOf("")));
        }
        nameBean.setScore(score);
        return nameBean;
    }

    /**
     * 格式化具体的名字
     */
    public static String formatBytesFileName(int width, int height, int degree,String englishName){
        return String.format(""
                ,englishName,"_",width,"_",height,"_",degree,"_",System.currentTimeMillis(),Suffix);
    }

    /**
     * 将byte写入文件
     */
    public static boolean bytesToFile(byte[]bytes,String filePath,String fileName){
        // try-with-resources closes the stream on every path. The target directory must already
        // exist, and an existing file of that name is truncated and overwritten.
        try (FileOutputStream outfile = new FileOutputStream(
                   filePath+ File.separator + fileName)) {
            outfile.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.d("CameraBytesUtils bytesToFile found exception is " + e.toString());
            return false;
        }
        return true;
    }

    /**
     * 将文件转成字节流
     */
    public static byte[] fileToBytes(String bytesPath){
        // Stays null when the file is missing or a read fails, so callers must check for null.
        byte[] bytes = null;
        File file = new File(bytesPath);
        try (FileInputStream inStream = new FileInputStream(file)) { //文件输入流
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            // Copies in 1 KB chunks until read returns -1, so a file of any length is collected.
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still works
            // afterwards.
            while ((len = inStream.read(buffer)) != -1) {
                bout.write(buffer, 0, len);
            }
            bout.close();
            bytes= bout.toByteArray();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Plain mutable holder. Its fields are package-private, so code in the same package can set
     * them directly.
     */
    public static class  NameBean{
        int width;
        int height ;
        int degree ;
        float score ;
        String name;

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getDegree() {
            return degree;
        }

        public void setDegree(int degree) {
            this.degree = degree;
        }

        public float getScore() {
            return score;
        }

        public void setScore(float score) {
            this.score = score;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "NameBean{" +
                    "width=" + width +
                    ", height=" + height +
                    ", degree=" + degree +
                    ", score=" + score +
                    ", name='" + name + '\'' +
                    '}';
        }
    }
}
