/*
 * Installs, at JVM startup, a transformer that rewrites three default-package classes as the JVM
 * loads them: WorldState, Body and Project. Each rewrite seeds the shared Javassist ClassPool with
 * the exact bytes the JVM supplied. It then finds methods by exact parameter types and injects
 * calls into the AgeMod helpers. Finally it serializes the class and detaches it from the pool.
 * Returning null keeps the original bytes, so a failed transformation leaves the game class
 * loading unmodified instead of aborting.
 */
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import javassist.NotFoundException;

/**
 * Java Agent for AgeMod
 * Uses runtime bytecode transformation (Javassist) to hook WorldState, Body and Project methods
 */
public class AgeModAgent {
    
    /**
     * Runs before main when the JVM is started with this agent. Registering with canRetransform
     * set to true does not by itself touch classes that are already loaded, so only later loads
     * pass through the transformer.
     */
    public static void premain(String agentArgs, Instrumentation inst) {
        System.out.println("[AgeModAgent] Initializing...");
        
        // Add transformer to modify the target classes when they're loaded
        inst.addTransformer(new AgeModTransformer(), true);
        
        System.out.println("[AgeModAgent] Transformer installed. Hooks will be applied when classes are loaded.");
    }
    
    /**
     * Class file transformer that hooks into WorldState, Body and Project
     */
    static class AgeModTransformer implements ClassFileTransformer {
        
        /**
         * The JVM calls this for every class it loads and passes the name in internal slash form.
         * Only exact, unqualified matches are rewritten, so same-named classes inside a package
         * are ignored.
         */
        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
                               ProtectionDomain protectionDomain, byte[] classfileBuffer) throws IllegalClassFormatException {
            try {
                String dotClassName = className.replace('/', '.');

                // Target class: WorldState.incrementDay()
                if (dotClassName.equals("WorldState")) {
                    return transformWorldState(classfileBuffer);
                }

                // Target class: Body.summarize()
                if (dotClassName.equals("Body")) {
                    return transformBody(classfileBuffer);
                }
                
                // Target class: Project.OptionsMenu(), Project.SingleCustom() and Project.Shop()
                if (dotClassName.equals("Project")) {
                    return transformProject(classfileBuffer);
                }
                
            } catch (Exception e) {
                // Any exception from a rewrite lands here and falls through to return null, so the
                // class still loads in its original form.
                System.err.println("[AgeModAgent] Error transforming " + className + ": " + e.getMessage());
                e.printStackTrace();
            }
            
            return null; // Return null means no transformation
        }
        
        /**
         * Transform WorldState.incrementDay() to call AgeMod.checkDayAdvancement afterwards
         */
        private byte[] transformWorldState(byte[] classfileBuffer) throws Exception {
            // The context loader is appended so that the class names compiled into injected code,
            // such as AgeMod, can be resolved. The byte-array path is inserted at the front so
            // pool.get returns the bytes being loaded right now rather than another copy found on
            // the classpath.
            javassist.ClassPool pool = javassist.ClassPool.getDefault();
            pool.appendClassPath(new javassist.LoaderClassPath(Thread.currentThread().getContextClassLoader()));
            pool.insertClassPath(new javassist.ByteArrayClassPath("WorldState", classfileBuffer));

            javassist.CtClass ctClass = pool.get("WorldState");
            javassist.CtMethod method = ctClass.getDeclaredMethod("incrementDay");

            // insertAfter code runs on normal returns only, not when incrementDay throws. It uses
            // this, so incrementDay must be an instance method.
            method.insertAfter("{ AgeMod.checkDayAdvancement(this); }");

            byte[] bytes = ctClass.toBytecode();
            // Detaching drops the cached CtClass from the shared default pool, so a later load of
            // the same name is built from fresh bytes.
            ctClass.detach();
            System.out.println("[AgeModAgent] Transformed WorldState.incrementDay()");
            return bytes;
        }
        
        /**
         * Transform Body.summarize() to append age info to the summary
         */
        private byte[] transformBody(byte[] classfileBuffer) throws Exception {
            javassist.ClassPool pool = javassist.ClassPool.getDefault();
            pool.appendClassPath(new javassist.LoaderClassPath(Thread.currentThread().getContextClassLoader()));
            pool.insertClassPath(new javassist.ByteArrayClassPath("Body", classfileBuffer));
            
            javassist.CtClass ctClass = pool.get("Body");
            // Exact parameter types select the summarize(JTextPane, WorldState) overload. If that
            // overload is absent, NotFoundException propagates to transform and the class is left
            // unchanged.
            javassist.CtClass[] params = new javassist.CtClass[]{pool.get("javax.swing.JTextPane"), pool.get("WorldState")};
            javassist.CtMethod method = ctClass.getDeclaredMethod("summarize", params);
            
            // $1 and $2 are the pane and world-state arguments of summarize. The hook is skipped
            // when the world state passed in is null.
            method.insertAfter("if ($2 != null) { AgeMod.displayAgeInfo(this, $1, $2); }");
            
            byte[] bytes = ctClass.toBytecode();
            ctClass.detach();
            System.out.println("[AgeModAgent] Transformed Body.summarize()");
            return bytes;
        }
        
        /**
         * Transform Project menu methods to add the settings and birthday buttons
         * and to reformat the day text in the shop
         */
        private byte[] transformProject(byte[] classfileBuffer) throws Exception {
            javassist.ClassPool pool = javassist.ClassPool.getDefault();
            pool.appendClassPath(new javassist.LoaderClassPath(Thread.currentThread().getContextClassLoader()));
            pool.insertClassPath(new javassist.ByteArrayClassPath("Project", classfileBuffer));
            
            javassist.CtClass ctClass = pool.get("Project");
            // Each of the three Project hooks is attempted independently, and this records whether
            // at least one succeeded, which decides whether new bytes are produced.
            boolean transformed = false;
            
            // Transform OptionsMenu - add the settings button
            try {
                javassist.CtClass[] optionsParams = new javassist.CtClass[]{
                    pool.get("javax.swing.JTextPane"), pool.get("javax.swing.JPanel"), 
                    pool.get("javax.swing.JFrame"), pool.get("WorldState"), pool.get("java.lang.Boolean")};
                javassist.CtMethod optionsMethod = ctClass.getDeclaredMethod("OptionsMenu", optionsParams);
                optionsMethod.insertAfter("AgeMod.addSettingsButtonToOptionsMenu($1, $2, $3, $4);");
                transformed = true;
                System.out.println("[AgeModAgent] Transformed Project.OptionsMenu()");
            } catch (NotFoundException e) {
                System.err.println("[AgeModAgent] Could not find OptionsMenu method: " + e.getMessage());
            }
            
            // Also transform SingleCustom
            try {
                javassist.CtClass[] singleParams = new javassist.CtClass[]{
                    pool.get("javax.swing.JTextPane"), pool.get("javax.swing.JPanel"),
                    pool.get("javax.swing.JFrame"), pool.get("WorldState"), pool.get("Chosen"), pool.get("[I")};
                javassist.CtMethod singleMethod = ctClass.getDeclaredMethod("SingleCustom", singleParams);
                // Add birthday button to SingleCustom menu
                singleMethod.insertAfter("AgeModChosenEditor.addBirthdayButton($1, $2, $3, $4, $5);");
                transformed = true;
                System.out.println("[AgeModAgent] Transformed Project.SingleCustom()");
            } catch (NotFoundException e) {
                System.err.println("[AgeModAgent] Could not find SingleCustom method: " + e.getMessage());
            }
            
            // Transform Shop() method
            try {
                javassist.CtClass[] shopParams = new javassist.CtClass[]{
                    pool.get("javax.swing.JTextPane"), pool.get("javax.swing.JPanel"),
                    pool.get("javax.swing.JFrame"), pool.get("WorldState")};
                javassist.CtMethod shopMethod = ctClass.getDeclaredMethod("Shop", shopParams);
                // Transform Shop to replace short "Day ..." texts with the formatted in-game date
                // Use ExprEditor to find and modify WorldState.append calls with Day info
                shopMethod.instrument(new javassist.expr.ExprEditor() {
                    // instrument calls this for every method call in Shop. Only
                    // WorldState.append(JTextPane, String) returning void is replaced, and $0 is
                    // the WorldState receiving the call. Text is reformatted only when it starts
                    // with "Day " and is under 20 characters: "Day 12" (6 chars) qualifies, while
                    // a longer message is left alone. If the mod data is missing, a new AgeMod
                    // initializes it once and the lookup is retried. Every failure is swallowed
                    // and falls back to the original text, and $proceed then performs the original
                    // append with the chosen text.
                    public void edit(javassist.expr.MethodCall m) throws javassist.CannotCompileException {
                        // Check if this is a call to WorldState.append() with 2 parameters (JTextPane, String)
                        if (m.getMethodName().equals("append") && 
                            m.getClassName().equals("WorldState") &&
                            m.getSignature().equals("(Ljavax/swing/JTextPane;Ljava/lang/String;)V")) {
                            // Replace with a call that formats the Day info before appending
                            m.replace("{ " +
                                " String originalText = $2; " +
                                " String finalText = $2; " +
                                " if (originalText != null && originalText.startsWith(\"Day \") && originalText.length() < 20) { " +
                                "   try { " +
                                "     AgeModData ageData = AgeMod.getModData($0); " +
                                "     if (ageData == null) { " +
                                "       try { new AgeMod().initializeModData(); ageData = AgeMod.getModData($0); } catch (Exception initEx) {} " +
                                "     } " +
                                "     if (ageData != null) { " +
                                "       java.util.Calendar currentDate = ageData.getCurrentGameDate($0); " +
                                "       if (currentDate != null) { " +
                                "         String formatted = AgeModUtils.formatDateWithDay($0.getDay(), currentDate); " +
                                "         if (formatted != null) finalText = formatted; " +
                                "       } " +
                                "     } " +
                                "   } catch (Exception e) {} " +
                                " } " +
                                " $proceed($1, finalText);" +
                                "}");
                        }
                    }
                });
                // Reached only if instrument compiled the replacement. A CannotCompileException
                // leaves Shop unmodified but keeps any earlier successful hooks.
                transformed = true;
                System.out.println("[AgeModAgent] Transformed Project.Shop()");
            } catch (NotFoundException e) {
                System.err.println("[AgeModAgent] Could not find Shop method: " + e.getMessage());
            } catch (javassist.CannotCompileException e) {
                System.err.println("[AgeModAgent] Could not compile Shop transformation: " + e.getMessage());
                e.printStackTrace();
            }
            
            // Bytecode is produced only when something changed. Otherwise null tells the JVM to
            // use the original class file.
            if (transformed) {
                byte[] bytes = ctClass.toBytecode();
                ctClass.detach();
                return bytes;
            }
            
            // The class is detached even when nothing changed, so the pool does not keep the
            // unmodified CtClass cached for later loads.
            ctClass.detach();
            return null;
        }
    }
}
