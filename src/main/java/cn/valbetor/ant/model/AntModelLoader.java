/*
 * Loads model definitions from two sets of files, source files and reference files. Plain files
 * are parsed directly, and jar archives are scanned entry by entry; every parsed model is
 * registered through addCache. A collect flag decides whether a registered model is also recorded
 * as a source. The flag is on while the source files load and off while the reference files load,
 * so only source models, transactions and tables are collected, while loadCount counts both kinds.
 * The inherited searcher holds the full cache, and clear empties it along with the three source
 * lists.
 */
package cn.valbetor.ant.model;

import cn.valbetor.ltts.base.util.LogUtil;
import cn.valbetor.ltts.frw.model.ModelFileAware;
import cn.valbetor.ltts.frw.model.ModelObject;
import cn.valbetor.ltts.frw.model.db.Table;
import cn.valbetor.ltts.frw.model.tran.FlowTransactionConf;
import cn.valbetor.ltts.frw.model.util.FileModelFile;
import cn.valbetor.ltts.frw.model.util.InputStreamModelFile;
import cn.valbetor.ltts.frw.model.util.ModelFactoryUtil;
import cn.valbetor.ltts.frw.model.util.ModelFile;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class AntModelLoader extends ModelRalationSearcher {

    /**
     * Models registered while the collect flag is on, in load order. FlowTransactionConf models
     * also go into source_trans, and tables arriving through addTable go into source_tables.
     */
    List<ModelFileAware> source_models = Lists.newArrayList();
    List<Table> source_tables = Lists.newArrayList();
    List<FlowTransactionConf> source_trans = Lists.newArrayList();

    /**
     * Counts every addCache call, from source and reference files alike. clear does not reset it.
     */
    public int loadCount = 0;

    public List<ModelFileAware> getSourceModels() {
        return source_models;
    }

    public List<FlowTransactionConf> getSourceTrans() {
        return source_trans;
    }

    public List<Table> getSourceTables() {
        return source_tables;
    }

    /**
     * An empty source set returns before any reference file is read. Reference files are loaded
     * only after the flag is switched off, so they reach the cache without being collected.
     */
    public void load(final Set<File> files, Set<File> refFiles) {
        long start = System.currentTimeMillis();
        _collect_flag = true;
        if (files.size() == 0) {
            System.out.println("没有要处理的文件");
            return;
        }

        for (File file : files) {
            if (file.getName().endsWith(".jar")) {
                loadJarModels(file);
            } else {
                ModelObject model = ModelFactoryUtil.parse(new FileModelFile(file));
                if (model == null) {
                    System.out.println("无法解析模型：" + file);
                    continue;
                }
                addCache((ModelFileAware) model);
            }
        }
        _collect_flag = false;

        // Removes the source files from the caller's own refFiles set, so a file passed in both
        // sets is loaded once, as a source.
        refFiles.removeAll(files);

        for (File file : refFiles) {
            if (file.getName().endsWith(".jar")) {
                loadJarModels(file);
            } else {
                ModelObject model = ModelFactoryUtil.parse(new FileModelFile(file));
                if (model == null) {
                    System.out.println("无法解析模型：" + file);
                    continue;
                }
                addCache((ModelFileAware) model);
            }
        }

        System.out.println("加载配置文件数量：" + loadCount);
        System.out.println("待处理的文件数量：" + source_models.size());
        long end = System.currentTimeMillis();
        System.out.println("共加载模型" + loadCount + ",共耗时：" + (end - start));

    }
    
    public AntModelLoader(){}

    public AntModelLoader(final Set<File> files, Set<File> refFiles) {
        load(files, refFiles);
    }

    /**
     * Every model loaded from either set passes through here. The current flag value is what
     * separates source models from reference models.
     */
    @Override
    public void addCache(final ModelFileAware model) {
        super.addCache(model);
        loadCount++;
        if (_collect_flag) {
            source_models.add(model);
            if (model instanceof FlowTransactionConf) {
                source_trans.add((FlowTransactionConf) model);
            }
        }
    }

    /**
     * Tables are collected under the same flag as models, so only tables seen while loading source
     * files are gathered.
     */
    @Override
    public void addTable(ModelFile modelFile, Table table) {
        super.addTable(modelFile, table);
        if (_collect_flag) {
            source_tables.add(table);
        }
    }

    private boolean _collect_flag = false;

    /**
     * Lets callers control collection themselves, for example when calling addCache outside load.
     * load overwrites the flag at its start and again after the source files.
     */
    public void setCollect(boolean isCollect) {
        _collect_flag = isCollect;
    }

    /**
     * Only entries accepted by ModelUtils.needPro are parsed, each from its own stream and named
     * as jarPath!entryName. A parse exception on one entry is logged and the loop moves on. An
     * IOException while opening or reading the jar ends the scan of that jar with a stack trace.
     */
    private void loadJarModels(final File jar) {
        try (JarFile jarFile = new JarFile(jar)) {
            JarEntry jarentry = null;
            Enumeration<JarEntry> jarEntrys = jarFile.entries();
            while (jarEntrys.hasMoreElements()) {
                jarentry = jarEntrys.nextElement();
                if (jarentry.isDirectory() || !ModelUtils.needPro(jarentry.getName())) {
                    continue;
                }
                InputStream is = jarFile.getInputStream(jarentry);
                InputStreamModelFile file = new InputStreamModelFile(is, jar.getAbsolutePath() + "!" + jarentry.getName());
                try {
                    ModelObject model = ModelFactoryUtil.parse(file);
                    if (model == null) {
                        System.out.println("无法解析模型：" + file.getFullPath());
                        // The continue still runs the finally block, so this entry's stream is
                        // closed before the next entry is read.
                        continue;
                    }
                    addCache((ModelFileAware) model);
                } catch (Exception e) {
                    LogUtil.log.error("解析模型出错：" + jarentry.getName() + "  " + e.getMessage());
                }finally{
                    is.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves loadCount and the collect flag unchanged.
     */
    @Override
    public void clear() {
        super.clear();
        source_models.clear();
        source_tables.clear();
        source_trans.clear();
    }
}
