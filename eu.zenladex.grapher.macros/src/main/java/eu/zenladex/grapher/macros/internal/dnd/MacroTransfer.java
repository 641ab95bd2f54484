/*
 * Drag-and-drop handler that drags GUI macros out as a list and drops them onto a single macro
 * container, moving or copying them there. On drop, macros are grouped by type and checked against
 * the container's existing names. Free names go straight into a macro-to-file-name map. Each clash
 * is handed in turn to a conflict manager, which may give a new name, give none (the macro is then
 * left out) or cancel. The finished map is passed to the container's move or copy method, with
 * move chosen when allowed.
 */
package eu.zenladex.grapher.macros.internal.dnd;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.PeekingIterator;
import com.google.common.collect.Sets;

import eu.zenladex.grapher.macros.IGuiMacro;
import eu.zenladex.grapher.macros.MacroType;
import eu.zenladex.grapher.macros.internal.GuiMacro;
import eu.zenladex.grapher.macros.internal.MacroContainer;
import eu.zenladex.gui.dnd.ConflictManager;
import eu.zenladex.gui.utils.ContextualMenuItem;
import eu.zenladex.gui.utils.GuiUtils;
import eu.zenladex.gui.utils.ImageProvider;
import eu.zenladex.gui.utils.dnd.ObjectTransfer;
import eu.zenladex.gui.utils.dnd.SourceTargetTransfer;
import eu.zenladex.gui.utils.dnd.TransferMode;
import eu.zenladex.gui.utils.model.IGuiObject;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.JavaUtils;
import eu.zenladex.utils.model.ModelObject;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.eclipse.swt.dnd.Transfer;

/**
 * Provides support for drag and drop for macros.
 */
public class MacroTransfer implements SourceTargetTransfer {

    private final MacroTransferType macroTransfer = MacroTransferType.getInstance();

    @Override
    public Iterable<Transfer> sourceTransfers() {
        return ImmutableList.of(this.macroTransfer);
    }

    @Override
    public TransferMode sourceMode(Iterable<?> objects) {
        return sourceMode(objects, this.macroTransfer);
    }

    @Override
    public TransferMode sourceMode(Iterable<?> objects, Transfer transfer) {
        // An empty selection, or one the GuiMacro type check rejects, cannot be dragged.
        if (Iterables.isEmpty(objects)) {
            return TransferMode.None;
        }

        if (!GuiUtils.checkTypes(objects, GuiMacro.class)) {
            return TransferMode.None;
        }

        if (transfer == this.macroTransfer) {
            return TransferMode.MoveOrCopy;
        } else {
            return TransferMode.None;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object performSource(Iterable<?> objects, Transfer transfer) {
        if (transfer == this.macroTransfer) {
            // Non-macro elements are filtered out, and the result is an immutable copy, so later
            // changes to the selection do not alter the payload.
            return ImmutableList.copyOf(Iterables.filter(objects, GuiMacro.class));
        } else {
            return null;
        }
    }

    @Override
    public Iterable<Transfer> targetTransfers() {
        return ImmutableList.of(this.macroTransfer);
    }

    @Override
    public TransferMode targetMode(Iterable<?> objects) {
        // Exactly one target is allowed and it must be a MacroContainer; a second element returns
        // None.
        Iterator<?> it = objects.iterator();
        if (!it.hasNext()) {
            return TransferMode.None;
        }
        Object t = it.next();
        if (!(t instanceof MacroContainer)) {
            return TransferMode.None;
        }
        if (it.hasNext()) {
            return TransferMode.None;
        }

        /* Get the data */
        Iterable<GuiMacro> macros = this.macroTransfer.getObject();
        if (macros != null && !Iterables.isEmpty(macros)) {
            return TransferMode.MoveOrCopy;
        } else {
            return TransferMode.None;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public TransferMode performTarget(Iterable<?> target, Transfer transfer, TransferMode operation, Object content) {
        // An empty target yields None; otherwise only the first element is used.
        Object targetObject = Iterables.getFirst(target, null);
        if (targetObject == null) {
            return TransferMode.None;
        }

        if (targetObject instanceof MacroContainer) {

            MacroContainer targetContainer = (MacroContainer) targetObject;

            if (transfer == this.macroTransfer) {
                // Maps each macro to its final file name, extension included; a macro missing from
                // this map is neither moved nor copied.
                Map<GuiMacro, String> actions = Maps.newHashMap();

                Iterable<GuiMacro> allMacros = (Iterable<GuiMacro>) content;
                Map<MacroType, List<GuiMacro>> macrosByType = StreamSupport.stream(allMacros.spliterator(), false)
                    .collect(Collectors.groupingBy(IGuiMacro::getMacroType));
                List<Conflicts> conflicts = macrosByType.entrySet().stream().map(entry -> {
                    MacroType type = entry.getKey();
                    // Starting from the container's names for this type, each dropped macro claims
                    // its name. Because the set grows, a second dropped macro with the same name
                    // also conflicts. For example, with existing {a, b} and dropped a and c, c
                    // maps to c plus the type's extension and a goes to conflictingMacros.
                    Set<String> usedNames = Sets.newHashSet(targetContainer.getMacroNamesWithoutExtension(type));
                    List<GuiMacro> conflictingMacros = Lists.newArrayList();

                    entry.getValue().forEach(guiMacro -> {
                        String macroName = guiMacro.getNameWithoutExtension();
                        if (usedNames.add(macroName)) {
                            actions.put(guiMacro, macroName + type.getFileExtension());
                        } else {
                            conflictingMacros.add(guiMacro);
                        }
                    });

                    // usedNames now also holds the names just claimed; it is registered with the
                    // conflict manager below.
                    return new Conflicts(usedNames, conflictingMacros);
                }).collect(Collectors.toList());

                ConflictManager conflictMgr = new ConflictManager();

                PeekingIterator<Conflicts> conflictsIterator = Iterators.peekingIterator(conflicts.iterator());
                currentConflicts: while (conflictsIterator.hasNext()) {
                    Conflicts currentConflicts = conflictsIterator.next();

                    conflictMgr.useName(currentConflicts.usedNames, true);

                    for (Iterator<GuiMacro> macrosIterator = currentConflicts.conflictingMacros.iterator(); macrosIterator.hasNext();) {
                        GuiMacro macro = macrosIterator.next();
                        // True when another conflict remains in this type, or when the next type's
                        // group has any conflicts; groups after that one are not looked at.
                        boolean hasFollowing = macrosIterator.hasNext() ||
                            (conflictsIterator.hasNext() && conflictsIterator.peek().conflictingMacros.size() > 0);
                        // The second argument tells whether the macro comes from a container other
                        // than the drop target.
                        String newName = conflictMgr.manage(
                            new MacroNameNoExtWrapper(macro),
                            macro.getContainer() != targetContainer,
                            hasFollowing);

                        if (newName != null) {
                            actions.put(macro, newName + macro.getMacroType().getFileExtension());
                            // The chosen name is registered with the manager before the next
                            // conflict is handled.
                            conflictMgr.useName(newName, false);
                        }

                        if (conflictMgr.isCancel()) {
                            // Cancelling leaves both loops at once, and the method then returns
                            // None without moving or copying anything.
                            break currentConflicts;
                        }
                    }
                }

                if (conflictMgr.isCancel()) {
                    return TransferMode.None;
                } else if (operation.isMoveEnabled()) {
                    targetContainer.moveHereWithName(actions.entrySet());
                    return TransferMode.Move;
                } else if (operation.isCopyEnabled()) {
                    targetContainer.copyHereWithName(actions.entrySet());
                    return TransferMode.Copy;
                } else {
                    return TransferMode.None;
                }

            } else {
                return TransferMode.None;
            }

        } else {
            ErrorReport.report("Invalid type: " + JavaUtils.getClassName(targetObject));
            return TransferMode.None;
        }
    }

    /**
     * Single shared transfer instance, so the identity checks against macroTransfer in this class
     * all compare to the same object.
     */
    private static class MacroTransferType extends ObjectTransfer<Iterable<GuiMacro>> {

        private static final String TRANSFER_TYPE = "eu.zenladex.grapher.macros.transfer";

        private static MacroTransferType _instance = new MacroTransferType();

        public static MacroTransferType getInstance() {
            return _instance;
        }

        private MacroTransferType() {
            super(TRANSFER_TYPE);
        }
    }

    /**
     * Exposes a macro's name without extension to the conflict manager; the image and menu methods
     * throw, so only the name is meant to be read.
     */
    private static class MacroNameNoExtWrapper extends ModelObject implements IGuiObject {

        private final GuiMacro macro;

        public MacroNameNoExtWrapper(GuiMacro macro) {
            this.macro = Preconditions.checkNotNull(macro);
        }

        @Override
        public String getName() {
            return this.macro.getNameWithoutExtension();
        }

        @Override
        public ImageProvider getImage() {
            throw new UnsupportedOperationException();
        }

        @Override
        public List<List<ContextualMenuItem>> getContextualMenuItemsList() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Per macro type: the names taken after claiming, and the dropped macros whose names were
     * already taken.
     */
    private static class Conflicts {
        private final Set<String> usedNames;
        private final List<GuiMacro> conflictingMacros;

        private Conflicts(Set<String> usedNames,
            List<GuiMacro> conflictingMacros) {
            this.usedNames = usedNames;
            this.conflictingMacros = conflictingMacros;
        }
    }
}
