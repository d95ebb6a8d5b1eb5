package cn.renvalio.classroom.evaluation;

/**
 * Start-up hook of the courseware package evaluation; that module has nothing to start in this
 * app, so every hook keeps its default.
 */
public class InitHelper implements cn.renvalio.init.InitHelper {
}
