package vi.mdf.nodsl.modeling.util.commit;

import aquintos.deltamodel.IDeltaModel;

import ru.novosoft.mdf.ext.MDFOutermostPackage;

/**
 * Information handed to commit checkers.
 */
public class CommitCheckEnvironment
{   
    /**
     * Possible commit behavior.
     */
    public enum CommitMode
    {
        COMMIT,
        /**
         * A new environment starts in COMMIT and changes only through setCommitMode.
         */
        COMMIT_SINGLE_CONTEXT
    }
    
    /**
     * Outermost package.
     */
    private final MDFOutermostPackage _outermostPackage;
    
    /**
     * Phrase for the user question.
     */
    private final String _questionTitle;
    
    /**
     * Current commit mode.
     */
    private CommitMode _commitMode = CommitMode.COMMIT;
    
    /**
     * Delta model. Not all information is contained within the MDF model, so
     * other participants probably require this model.
     */
    private final IDeltaModel _deltaModel;
    
    /**
     * When execution is purely interactive. Additionally Dialogs/UI etc can be
     * opened to ask the user.
     */
    private final boolean _isInteractive;
    
    /**
     * Constructor.
     *
     * @param outermostPackage MDF model.
     * @param questionTitle Phrase for the user question.
     * @param deltaModel Delta model. Not all information is contained within the MDF model, so
     *                   other participants probably require this model.
     * @param isInteractive When execution is purely interactive. Additionally Dialogs/UI etc can be
     *                      opened to ask the user.
     */
    public CommitCheckEnvironment(
            MDFOutermostPackage outermostPackage,
            String questionTitle,
            IDeltaModel deltaModel,
            boolean isInteractive)
    {
        // The arguments are stored as given, with no null checks. The commit mode is not a
        // constructor argument.
        _outermostPackage = outermostPackage;
        _questionTitle = questionTitle;
        _deltaModel = deltaModel;
        _isInteractive = isInteractive;        
    }

    /**
     * Gets the outermost package property.
     *
     * @return The outermost package
     */
    public MDFOutermostPackage getOutermostPackage()
    {
        return _outermostPackage;
    }

    /**
     * Gets the questionTitle property.
     *
     * @return The questionTitle
     */
    public String getQuestionTitle()
    {
        return _questionTitle;
    }

    /**
     * Gets the commit case property.
     *
     * @return The commit case
     */
    public CommitMode getCommitMode()
    {
        return _commitMode;
    }

    /**
     * Sets the commitCase property.
     *
     * @param commitCase The commitCase to set
     */
    public void setCommitMode(CommitMode commitCase)
    {
        // This is the only mutable state. The same instance is handed to every checker in turn, so
        // a change made by one checker is seen by the checkers after it.
        _commitMode = commitCase;
    }

    /**
     * Gets the deltaModel property.
     *
     * @return The deltaModel
     */
    public IDeltaModel getDeltaModel()
    {
        return _deltaModel;
    }

    /**
     * Gets the interactive property.
     *  
     * @return The interactive. True when execution is purely interactive. Additionally 
     *         Dialogs/UI etc can be opened to ask the user.
     */
    public boolean isInteractive()
    {
        return _isInteractive;
    }

}
