// This is a single game state record.
public final class GridRecord {

    // The board state:
    public String board;
    // The grid's number.
    public int id;
    // The level.
    public int level;
    // The score, kept as a decimal string.
    public String score;
    // The puzzle state:
    // 0 - In play
    // 1 - Complete
    public int state;
    /**
     * Marks which digits a row already holds: rowUsed[row][digit] becomes 1 when explainHint finds
     * that digit in the row. Blank cells mark index 0, and index 0 is never tested, because
     * isCandidateAllowed only asks about digits 1 to 9.
     */
    public int[][] rowUsed = new int[9][10]; // 0 zone not used
    /**
     * Same layout as rowUsed, indexed by column. It is rebuilt from the board on every explainHint
     * call.
     */
    public int[][] colUsed = new int[9][10]; // 0 zone not used
    /**
     * Same layout, indexed by the block number that GridRenderer.blockIndex gives for each cell.
     */
    public int[][] blockUsed = new int[9][10]; // 0 zone not used
    /**
     * Filled from the first 81 board characters at the start of each explainHint call. The
     * candidate passes read this array, not the board string.
     */
    public int[] values = new int[81]; // digit per cell, 0 for blank
    /**
     * Digit d is stored as bit d-1, so mask 5 means digits 1 and 3. That is how candidateDigits
     * decodes it and how eliminateCandidate removes a digit. A mask of 0 marks a filled cell,
     * which makes every pair, triple and uniqueness test skip it.
     */
    public int[] candidates = new int[81]; // candidate bit mask, 0 for filled cells
    public GridRecord(String s) {
        // Fields are separated by spaces in this order: id, level, score, state, board.
        // A non-numeric id, level or state makes parseInt throw.
        id=Integer.parseInt(GridRenderer.splitField(s, " ", 0));
        // The second space-separated field. A missing field or an empty one makes parseInt throw,
        // so the record is never built half-way.
        level=Integer.parseInt(GridRenderer.splitField(s, " ", 1));
        // Kept as text and only parsed in addToScore, so a non-numeric score loads without error
        // and fails later.
        score=GridRenderer.splitField(s, " ", 2);
        // state is 1 or 0 - puzzle completed?
        state=Integer.parseInt(GridRenderer.splitField(s, " ", 3));
        // board is 81 digits with '0' for blank,
        // followed by 81 per-cell flag digits
        board=GridRenderer.splitField(s, " ", 4);
    }
    // Apply hints until the board is full.
    // Returns 0 when solved, ERROR otherwise.
    public final int solve(int depth) {
        // Each pass asks explainHint for a hint string such as "054 only one possible".
        // explainHint rebuilds the values, used-digit tables and masks from the current board, so
        // a digit written in one pass shapes the next hint.
        String children = "";
        for (;(children = explainHint(depth)).length() != 0;) {
            // The first two characters are the zero-padded cell index and the third is the digit.
            // In "054 only one possible" that gives cell 5 and digit 4.
            int specialCellIndex = Integer.parseInt(children.substring(0,2));
            int cellValue = Integer.parseInt(children.substring(2, 3));
            // The digit is written only when the flag character at board position 81+index is
            // nonzero. Cells whose flag is 0 are never changed here.
            if (readFlag(specialCellIndex) != 0) {
                setCell(specialCellIndex, cellValue);
            }
            // Counts '0' characters in the first 81 positions only. Once none are left, the record
            // is marked complete and solve reports success.
            if (countEmptyCells() == 0) {
                state = 1;
                return 0;
            }
        }
        // Reached when explainHint returns the empty string: no deduction fired and the trial
        // search, if it was allowed, found no solvable guess.
        return ERROR;
    }
    //
    // Return a hint as a two-digit cell index, the digit and
    // the reason, or "" if none is found. depth limits how
    // deep trial solving may go.
    //
    public final String explainHint(int depth) {
        String result = null;
        int cellIndex, rowIndex, colIndex;
        // New arrays on every call, so digits seen on an earlier board cannot block candidates on
        // the current one.
        rowUsed = new int[9][10];
        colUsed = new int[9][10];
        blockUsed = new int[9][10];
        { for (cellIndex = 0; cellIndex < 81; cellIndex++) {
             rowIndex=cellIndex/9;
             colIndex=cellIndex%9;
             // Only the characters '0' to '9' update values. Any other character leaves that
             // cell's entry from the previous call in place.
             switch(board.charAt(cellIndex)) {
                 case '0' : values[cellIndex] = 0; break;
                 case '1' : values[cellIndex] = 1; break;
                 case '2' : values[cellIndex] = 2; break;
                 case '3' : values[cellIndex] = 3; break;
                 case '4' : values[cellIndex] = 4; break;
                 case '5' : values[cellIndex] = 5; break;
                 case '6' : values[cellIndex] = 6; break;
                 case '7' : values[cellIndex] = 7; break;
                 case '8' : values[cellIndex] = 8; break;
                 case '9' : values[cellIndex] = 9; break;
             }
             // A blank cell writes into column 0 of each table, which no check reads.
             rowUsed[rowIndex][values[cellIndex]] = 1;
             colUsed[colIndex][values[cellIndex]] = 1;
             blockUsed[GridRenderer.blockIndex[cellIndex]][values[cellIndex]] =
             1;
        }   }
        // With earlyout set, the scan stops at the first cell with exactly one candidate and
        // returns its index plus one; otherwise it returns 81. A single at cell 12 returns 13. A
        // single found only at cell 80 also returns 81, so the elimination passes then run as
        // well.
        int candidateCount = computeCandidates(true);
        // The pair, triple and locked-line passes run only when every mask was computed, because
        // they compare masks across whole units.
        if (candidateCount == 81) {
            int cellsChanged;
            // repeat the elimination passes until nothing changes
            do {
                 cellsChanged = 0;
                 cellsChanged += countBlockPairs();
                 cellsChanged += countRowPairs();
                 cellsChanged += countColumnPairs();
                 cellsChanged += countBlockTriples();
                 cellsChanged += countLockedRows();
                 cellsChanged += countLockedColumns();
            } while (cellsChanged != 0);
        }
        int currentIndex;
        // After an early stop, every cell before the last scanned one had a count other than 1, so
        // this loop finds that last cell. After a full scan it finds the lowest-numbered single
        // left by the passes.
        for (currentIndex = 0; currentIndex < candidateCount; currentIndex++) {
            if (countCandidates(candidates[currentIndex]) != 1) {
                continue;
            }
            // Indices below 10 get a leading zero, so solve can always read the index from the
            // first two characters; cell 7 with digit 4 becomes "074".
            String cellIndexString = Integer.toString(currentIndex);
            if (cellIndexString.length() == 1) {
                cellIndexString = "0" + cellIndexString;
            }
            // The mask has exactly one bit here, so the string is a single digit.
            String digits = candidateDigits(candidates[currentIndex]);
            result = cellIndexString + digits + " only one possible";
            return result;
        }
        // The same number serves as block, row and column in turn. For each unit number and digit,
        // the block is checked before the row and the row before the column, and the first unit
        // where the digit fits in one cell wins.
        int highlightCell, visibleIndex;
        { for (highlightCell = 0; highlightCell < 9; highlightCell++) {
        { for (visibleIndex = 1; visibleIndex <= 9; visibleIndex++) {
            // Returns the one cell in the block that can take the digit, or -1 when the digit fits
            // in none or in several.
            int boxResult = uniqueInBlock(highlightCell,visibleIndex);
            if (boxResult != -1) {
                String boxResultString = Integer.toString(boxResult);
                if (boxResultString.length() == 1) {
                    boxResultString = "0" + boxResultString;
                }
                result = boxResultString + Integer.toString(visibleIndex)+ " unique in bloc";
                return result;
            }
            // Same test over the nine cells of row highlightCell.
            boxResult = uniqueInRow(highlightCell,visibleIndex);
            if (boxResult != -1) {
                String boxResultString = Integer.toString(boxResult);
                if (boxResultString.length() == 1) {
                    boxResultString = "0" + boxResultString;
                }
                result = boxResultString + Integer.toString(visibleIndex)+ " unique in line";
                return result;
            }
            // Same test over the nine cells of column highlightCell.
            boxResult = uniqueInColumn(highlightCell,visibleIndex);
            if (boxResult != -1) {
                String boxResultString = Integer.toString(boxResult);
                if (boxResultString.length() == 1) {
                    boxResultString = "0" + boxResultString;
                }
                result = boxResultString + Integer.toString(visibleIndex)+ " unique in column";
                return result;
            }
        }   }   }   }
        // A depth of 0 forbids guessing, so only the direct deductions above can produce a hint.
        if (depth == 0){
            return "";
        }
        { for (cellIndex = 0; cellIndex < 81; cellIndex++) {
            // Trial search: for each blank cell in board order and each of its candidates in
            // ascending order, a copy of the record gets the guess and is solved with one less
            // depth. The first guess whose copy finishes is returned as the hint.
            if (values[cellIndex] == 0) {
                String availableCandidates = candidateDigits(candidates[cellIndex]);
                { for (int candidateIndex = 0; candidateIndex < availableCandidates.length(); candidateIndex++) {
                    int previewValue = Integer.parseInt(availableCandidates.substring(candidateIndex,candidateIndex + 1));
                    GridRecord previewRecord = null;
                    // The copy is rebuilt from the save string, so it has its own board and
                    // arrays. Solving it leaves this record's board and masks untouched.
                    previewRecord = new GridRecord(toSaveString());
                    previewRecord.setCell(cellIndex,previewValue);
                    // Solving the copy calls explainHint on the copy, so the recursion is bounded
                    // by depth: with depth 2, a copy may still guess once more before its own
                    // guesses are limited to deductions.
                    int solveResult = previewRecord.solve(depth - 1);
                    if (solveResult != ERROR) {
                        String cellIndexString = Integer.toString(cellIndex);
                        if (cellIndexString.length() == 1) {
                            cellIndexString = "0" + cellIndexString;
                        }
                        result = cellIndexString + Integer.toString(previewValue)+ " try all solutions";
                        return result;
                    }
                }   }
            }
        }   }
        // Neither a deduction nor any guess within the depth led to a full board.
        return "";
    }
    private int countLockedRows() {
        int cellsChanged = 0;
        int digitIndex, blockIndex;
        // Per block, counts for each digit how many of the block's blank cells in each of its
        // three rows can take that digit. The first index is digit-1 and the second is the row
        // within the block.
        int[][] blockRowCandidates =
            new int[9][3];
        { for (blockIndex = 0; blockIndex < 9; blockIndex++) {
            { for (digitIndex = 1; digitIndex <= 9; digitIndex++) {
                 // Cleared for every block, so counts from the previous block do not carry over.
                 blockRowCandidates[digitIndex - 1][0] = 0;
                 blockRowCandidates[digitIndex - 1][1] = 0;
                 blockRowCandidates[digitIndex - 1][2] = 0;
            }   }
            { for (int cellIndex = 0; cellIndex < 9; cellIndex++) {
                // Position k inside a block runs row by row, so k/3 is the row within the block
                // and k%3 the column.
                int index = cellIndex(blockIndex,cellIndex);
                if (values[index]!= 0) {
                    continue;
                }
                { for (digitIndex = 1; digitIndex <= 9; digitIndex++) {
                    if (hasCandidate(candidates[index],digitIndex)) {
                        blockRowCandidates[digitIndex - 1][cellIndex / 3]++;
            }   }   }   }   }
            { for (digitIndex = 1; digitIndex <= 9; digitIndex++) {
                // When all of a digit's candidates in a block lie in one of its rows, the digit
                // must go in that row of the block. It is then removed from the rest of that board
                // row. Example: digit 6 appears only in within-block row 2 of block 5, so it is
                // cleared from row 5 outside columns 6 to 8.
                if ((blockRowCandidates[digitIndex-1][0] == 0)&&
                    (blockRowCandidates[digitIndex-1][1] == 0)&&
                    (blockRowCandidates[digitIndex-1][2] != 0)) {
                    cellsChanged += eliminateInRow(digitIndex, blockIndex, 2);
                } else if ((blockRowCandidates[digitIndex-1][0] == 0)&&
                    (blockRowCandidates[digitIndex-1][1] != 0)&&
                    (blockRowCandidates[digitIndex-1][2] == 0)) {
                    cellsChanged += eliminateInRow(digitIndex, blockIndex, 1);
                } else if ((blockRowCandidates[digitIndex-1][0] != 0)&&
                    (blockRowCandidates[digitIndex-1][1] == 0)&&
                    (blockRowCandidates[digitIndex-1][2] == 0)) {
                    cellsChanged += eliminateInRow(digitIndex, blockIndex, 0);
                }
            }   }
        }   }
        return cellsChanged;
    }
    /**
     * Column counterpart of countLockedRows. Cells are grouped by k%3, the column within the
     * block.
     */
    private int countLockedColumns() {
        int cellsChanged = 0;
        int digitIndex, blockIndex;
        int[][] blockColumnCandidates =
            new int[9][3];
        { for (blockIndex = 0; blockIndex < 9; blockIndex++) {
            { for (digitIndex = 1; digitIndex <= 9; digitIndex++) {
                 blockColumnCandidates[digitIndex - 1][0] = 0;
                 blockColumnCandidates[digitIndex - 1][1] = 0;
                 blockColumnCandidates[digitIndex - 1][2] = 0;
            }   }
            { for (int cellIndex = 0; cellIndex < 9; cellIndex++) {
                int index = cellIndex(blockIndex,cellIndex);
                if (values[index]!= 0) {
                    continue;
                }
                { for (digitIndex = 1; digitIndex <= 9; digitIndex++) {
                    if (hasCandidate(candidates[index],digitIndex)) {
                        // The second index is the column within the block, so a digit confined to
                        // one column there is cleared from that column in the other blocks.
                        blockColumnCandidates[digitIndex - 1][cellIndex % 3]++;
            }   }   }   }   }
            { for (digitIndex = 1; digitIndex <= 9; digitIndex++) {
                if ((blockColumnCandidates[digitIndex-1][0] == 0)&&
                    (blockColumnCandidates[digitIndex-1][1] == 0)&&
                    (blockColumnCandidates[digitIndex-1][2] != 0)) {
                    cellsChanged += eliminateInColumn(digitIndex, blockIndex, 2);
                } else if ((blockColumnCandidates[digitIndex-1][0] == 0)&&
                    (blockColumnCandidates[digitIndex-1][1] != 0)&&
                    (blockColumnCandidates[digitIndex-1][2] == 0)) {
                    cellsChanged += eliminateInColumn(digitIndex, blockIndex, 1);
                } else if ((blockColumnCandidates[digitIndex-1][0] != 0)&&
                    (blockColumnCandidates[digitIndex-1][1] == 0)&&
                    (blockColumnCandidates[digitIndex-1][2] == 0)) {
                    cellsChanged += eliminateInColumn(digitIndex, blockIndex, 0);
                }
            }   }
        }   }
        return cellsChanged;
    }
    private int eliminateInRow(int digitIndex, int blockIndex, int rowIndex) {
        int cellsChanged = 0;
        // Turns the block and the row within it into a board row. Block 5 with offset 2 gives
        // (5/3)*3+2 = row 5, whose cells run from 45 to 53.
        int rowStart = (blockIndex / 3)* 3 + rowIndex;
        { for (int cellIndex = rowStart * 9; cellIndex < (rowStart+1)*9; cellIndex++) {
            if (values[cellIndex]!= 0) {
                continue;
            }
            // Cells inside the source block keep the digit, because that is where it is confined.
            if (GridRenderer.blockIndex[cellIndex]== blockIndex) {
                continue;
            }
            if (hasCandidate(candidates[cellIndex],digitIndex)) {
                if (eliminateCandidate(cellIndex, digitIndex)) {
                    cellsChanged++;
        }   }   }   }
        // Counts only cells that actually lost the digit.
        return cellsChanged;
    }
    private int eliminateInColumn(int digitIndex, int blockIndex, int columnIndex) {
        int cellsChanged = 0;
        // Block 5 with column offset 1 gives (5%3)*3+1 = column 7, so the loop visits 7, 16, ...,
        // 79.
        int columnStart = (blockIndex % 3)* 3 + columnIndex;
        for (int cellIndex = columnStart; cellIndex < 81; cellIndex+=9) {
            if (values[cellIndex]!= 0) {
                continue;
            }
            // Skips the cells of the block that the digit is confined to.
            if (GridRenderer.blockIndex[cellIndex] == blockIndex) {
                continue;
            }
            if (hasCandidate(candidates[cellIndex],digitIndex)) {
                if (eliminateCandidate(cellIndex, digitIndex)) {
                    cellsChanged++;
        }   }   }
        return cellsChanged;
    }
    /**
     * Finds three cells in a block with the same three-digit mask. Those three digits must fill
     * those three cells, so they are removed from the other six cells of the block.
     */
    private int countBlockTriples() {
        int cellsChanged = 0;
        int a, b, c, blockIndex, zone;
        { for (blockIndex = 0; blockIndex < 9; blockIndex++) {
            { for (a = 0; a < 7; a++) {
                int initialCellIndex = cellIndex(blockIndex,a);
                int currentCount = countCandidates(candidates[initialCellIndex]);
                if (currentCount!= 3) {
                    continue;
                }
                { for (b = a + 1; b < 8; b++) {
                    int secondCellIndex = cellIndex(blockIndex,b);
                    if (candidates[secondCellIndex]!= candidates[initialCellIndex]) {
                        continue;
                    }
                    { for (c = b + 1; c < 9; c++) {
                        int thirdCellIndex = cellIndex(blockIndex,c);
                        if (candidates[thirdCellIndex]!= candidates[initialCellIndex]) {
                            continue;
                        }
                        // All three masks are equal, so these three digits belong to every cell of
                        // the triple.
                        String availableCandidates = candidateDigits(candidates[secondCellIndex]);
                        { for (zone = 0; zone < 3; zone++) {
                            int digitValue = Integer.parseInt(
                                availableCandidates.substring(zone,zone+1));
                            int columnIndex;
                            { for (columnIndex = 0; columnIndex < 9; columnIndex++) {
                                if (columnIndex == a) {
                                    continue;
                                }
                                if (columnIndex == b) {
                                    continue;
                                }
                                if (columnIndex == c) {
                                    continue;
                                }
                                int columnCellIndex = cellIndex(blockIndex,columnIndex);
                                // Filled cells and cells without the digit return false, so only
                                // real removals are counted.
                                if (eliminateCandidate(columnCellIndex, digitValue)) {
                                    cellsChanged++;
                                }
                            }   }
                        }   }
                    }   }
                }   }
            }   }
        }   }
        return cellsChanged;
    }
    /**
     * Naked pair in a block: two cells with the same two-digit mask take both digits between them,
     * so those digits are cleared from the block's other seven cells.
     */
    private int countBlockPairs() {
        int cellsChanged = 0;
        int firstIndex, blockIndex, zone;
        { for (blockIndex = 0; blockIndex < 9; blockIndex++) {
            { for (firstIndex = 0; firstIndex < 8; firstIndex++) {
                int firstCellIndex = cellIndex(blockIndex,firstIndex);
                int currentCount = countCandidates(candidates[firstCellIndex]);
                if (currentCount!= 2) {
                    continue;
                }
                { for (int secondIndex = (firstIndex+1); secondIndex < 9; secondIndex++) {
                    int secondCell = cellIndex(blockIndex,secondIndex);
                    // An exact mask match is required; because the first mask has two bits, the
                    // second cell is blank too.
                    if (candidates[secondCell]!= candidates[firstCellIndex]) {
                        continue;
                    }
                    // Yields the two digits in ascending order, for example "47" for mask 72.
                    String availableCandidates = candidateDigits(candidates[secondCell]);
                    { for (zone = 0; zone < 2; zone++) {
                        int digitValue = Integer.parseInt(
                            availableCandidates.substring(zone,zone+1));
                        int columnIndex;
                        { for (columnIndex = 0; columnIndex < 9; columnIndex++) {
                            if (columnIndex == firstIndex) {
                                continue;
                            }
                            if (columnIndex == secondIndex) {
                                continue;
                            }
                            int columnCellIndex = cellIndex(blockIndex,columnIndex);
                            if (eliminateCandidate(columnCellIndex, digitValue)) {
                                cellsChanged++;
                            }
                        }   }
                    }   }
                }   }
            }   }
        }   }
        // The total feeds the repeat loop in explainHint.
        return cellsChanged;
    }
    /**
     * Naked pair within a row. rowZone is the row, and valueIndex and rowValueIndex are the two
     * columns of the pair.
     */
    private int countRowPairs() {
        int cellsChanged = 0;
        int rowZone, zone;
        int valueIndex;
        int rowValueIndex;
        { for (rowZone = 0; rowZone < 9; rowZone++) {
            { for (valueIndex = 0; valueIndex < 8; valueIndex++) {
                int index = rowZone * 9 + valueIndex;
                int currentCount = countCandidates(candidates[index]);
                if (currentCount!= 2) {
                    continue;
                }
                { for (rowValueIndex = (valueIndex+1); rowValueIndex < 9; rowValueIndex++) {
                    int pairIndex = rowZone * 9 + rowValueIndex;
                    if (candidates[pairIndex]!= candidates[index]) {
                        continue;
                    }
                    String availableCandidates = candidateDigits(candidates[pairIndex]);
                    { for (zone = 0; zone < 2; zone++) {
                        int digitValue = Integer.parseInt(
                            availableCandidates.substring(zone,zone+1));
                        int columnIndex;
                        { for (columnIndex = 0; columnIndex < 9; columnIndex++) {
                            if (columnIndex == valueIndex) {
                                continue;
                            }
                            if (columnIndex == rowValueIndex) {
                                continue;
                            }
                            // Clears the pair's digits from the row's other seven cells.
                            if (eliminateCandidate(rowZone * 9 + columnIndex,digitValue)){
                                cellsChanged++;
                            }
                        }   }
                    }   }
                }   }
            }   }
        }   }
        return cellsChanged;
    }
    /**
     * Naked pair within a column. zone is the column, and rowZone and columnIndex are the rows of
     * the two pair cells.
     */
    private int countColumnPairs() {
        int cellsChanged = 0;
        int zone = 0;
        int rowZone = 0;
        int columnIndex = 0;
        int rowColumnIndex = 0;
        { for (zone = 0; zone < 9; zone++) {
            for (rowZone = 0; rowZone < 8; rowZone++) {
                int index = (rowZone * 9) + zone;
                int currentCount = countCandidates(candidates[index]);
                if (currentCount!= 2) {
                    continue;
                }
                { for (columnIndex = rowZone+1; columnIndex < 9; columnIndex++) {
                    int secondCell = columnIndex * 9 + zone;
                    if (candidates[secondCell]!= candidates[index]) {
                        continue;
                    }
                    String choices = candidateDigits(candidates[secondCell]);
                    { for (rowColumnIndex = 0; rowColumnIndex < 2; rowColumnIndex++) {
                        int digitValue = Integer.parseInt(
                            choices.substring(rowColumnIndex,rowColumnIndex+1));
                        { for (int rowIndex = 0; rowIndex < 9; rowIndex++) {
                            if (rowIndex == rowZone) {
                                continue;
                            }
                            if (rowIndex == columnIndex) {
                                continue;
                            }
                            // Clears the pair's digits from the other seven cells of column zone.
                            int targetCell = rowIndex * 9 + zone;
                            if (eliminateCandidate(targetCell, digitValue)) {
                                cellsChanged++;
                            }
                        }   }
                    }   }
                }   }
            }
        }   }
        return cellsChanged;
    }
    /**
     * Digit d takes 2^(d-1) off the mask, so digit 3 takes away 4; candidateDigits reads the same
     * layout back.
     */
    private boolean eliminateCandidate(int cellIndex, int digitValue) {
        // When hasCandidate reports the digit absent, the mask is left alone and false is
        // returned, so callers count only actual removals.
        if (!hasCandidate(candidates[cellIndex],digitValue)) {
            return false;
        }
        switch(digitValue) {
            case 1 : candidates[cellIndex] -= 1;   break;
            case 2 : candidates[cellIndex] -= 2;   break;
            case 3 : candidates[cellIndex] -= 4;   break;
            case 4 : candidates[cellIndex] -= 8;   break;
            case 5 : candidates[cellIndex] -= 16;  break;
            case 6 : candidates[cellIndex] -= 32;  break;
            case 7 : candidates[cellIndex] -= 64;  break;
            case 8 : candidates[cellIndex] -= 128; break;
            case 9 : candidates[cellIndex] -= 256; break;
        }
        return true;
    }
    // Board index of the index-th cell of a 3x3 block
    public static int cellIndex(int blockIndex, int index) {
        // Block number b covers rows 3*(b/3) upward and columns 3*(b%3) upward, and index k walks
        // it row by row. Block 5 with index 7 gives 27+6+18+1 = cell 52, which is row 5, column 7.
        return (((blockIndex / 3) * 27) +
        ((blockIndex % 3) * 3) +
        ((index / 3) * 9) +
        (index % 3));
    }
    // is a digit found in the same bloc once
    private int uniqueInBlock(int blockIndex, int digitIndex) {
        // Counts the block's cells whose mask holds the digit and remembers the last one. Filled
        // cells have mask 0 and never count.
        int cellIndex = -1;
        int foundCount = 0;
        int rowIndex, colIndex;
        { for (rowIndex = (blockIndex / 3)* 3; rowIndex < ((blockIndex / 3)+1) * 3; rowIndex++) {
        for (colIndex = (blockIndex % 3)* 3; colIndex < ((blockIndex % 3)+1) * 3; colIndex++) {
            int index=rowIndex * 9 + colIndex;
            if (hasCandidate(candidates[index],digitIndex)){
               cellIndex=index;
               foundCount++;
        }  }  }  }
        // Exactly one fitting cell is a forced placement. Zero covers a digit already placed in
        // the block, and both zero and several return -1.
        if (foundCount == 1) {
            return cellIndex;
        } else {
            return -1;
        }
    }
    // is a digit found by the same row once
    private int uniqueInRow(int rowIndex, int digitIndex) {
        // Same counting over the nine cells of one row.
        int cellIndex = -1;
        int foundCount = 0;
        int colIndex;
        { for (colIndex = 0; colIndex < 9; colIndex++) {
            int index=rowIndex * 9 + colIndex;
            if (hasCandidate(candidates[index],digitIndex)){
                cellIndex=index;
                foundCount++;
        }  }  }
        // Returns the only fitting cell, or -1 for none or several.
        if (foundCount == 1) {
            return cellIndex;
        } else {
            return -1;
        }
    }
    // is a digit found by the same column once
    private int uniqueInColumn(int columnIndex, int digitIndex) {
        int cellIndex = -1;
        int foundCount = 0;
        int rowIndex;
        { for (rowIndex = 0; rowIndex < 9; rowIndex++) {
        int index=rowIndex * 9 + columnIndex;
        // Tests the mask against the table entry directly, the same bit test hasCandidate makes
        // for digits 1 to 9.
        if ((candidates[index]& GridRenderer.powersOfTwo[digitIndex])!=0) {
            cellIndex=index;
            foundCount++;
        }  }  }
        if (foundCount == 1) {
            return cellIndex;
        } else {
            return -1;
        }
    }
    private static boolean hasCandidate(int value, int digitIndex) {
        // Digits above 9 report false without reading the table.
        if (digitIndex > 9) {
            return false;
        }
        if ((value & GridRenderer.powersOfTwo[digitIndex])!=0) {
            return true;
        } else {
            return false;
        }
    }
    // return the number of candidates
    private static int countCandidates(int value) {
        // Counts how many of the nine digit bits from GridRenderer.powersOfTwo are set; a filled
        // cell's mask of 0 gives 0.
        int nCandidates = 0;
        if ((value & GridRenderer.powersOfTwo[1])!= 0) {
            nCandidates++;
        }
        if ((value & GridRenderer.powersOfTwo[2])!= 0) {
            nCandidates++;
        }
        if ((value & GridRenderer.powersOfTwo[3])!= 0) {
            nCandidates++;
        }
        if ((value & GridRenderer.powersOfTwo[4])!= 0) {
            nCandidates++;
        }
        if ((value & GridRenderer.powersOfTwo[5])!= 0) {
            nCandidates++;
        }
        if ((value & GridRenderer.powersOfTwo[6])!= 0) {
            nCandidates++;
        }
        if ((value & GridRenderer.powersOfTwo[7])!= 0) {
            nCandidates++;
        }
        if ((value & GridRenderer.powersOfTwo[8])!= 0) {
            nCandidates++;
        }
        if ((value & GridRenderer.powersOfTwo[9])!= 0) {
            nCandidates++;
        }
        return nCandidates;
    }
    // return the candidate digits of a bit mask as a string
    private static String candidateDigits(int value) {
        // Reads the mask from its lowest bit upward, one bit per digit. Mask 5 (binary 101) gives
        // "1", then nothing for 2, then "3", so "13". Bits past the ninth are ignored.
        String result = "";
        int remainingValue = value;
        { for (int digitIndex = 1; digitIndex <= 9; digitIndex ++) {
            if (remainingValue%2 == 1) {
                result = result + (Integer.toString(digitIndex));
            }
            remainingValue /= 2;
        }   }
        return result;
    }
    /**
     * Rebuilds each cell's mask in board order from the used-digit tables. After an early stop,
     * cells past the returned position keep the masks from the previous computation.
     */
    private int computeCandidates(boolean earlyout) {
        int currentIndex;
        for (currentIndex = 0; currentIndex < 81; currentIndex++) {
            candidates[currentIndex] = candidateMask(currentIndex);
            if ((earlyout) && (countCandidates(candidates[currentIndex]) == 1)) {
               return (currentIndex+1);
            }
        }
        return 81;
    }
    //
    // Return a bit mask of candidate digits for a blank cell
    //
    private int candidateMask(int cellIndex) {

       // Filled cells get 0, which is what lets every later pass skip them.
       int candidateMask= 0; // assume a cell is filled in

       if(values[cellIndex]!=0) {
          return candidateMask;
       }

        // Adds one table bit for each digit that no row, column or block mark rules out.
        for (int digitIndex = 1; digitIndex <= 9; digitIndex++) {
            if (isCandidateAllowed(cellIndex,digitIndex)) {
                candidateMask += GridRenderer.powersOfTwo[digitIndex];
            }
        }
        return candidateMask;
    }
    //
    // cellIndex - valid index cell index
    // digitIndex - valid number 1-9 candidate digit

    private boolean isCandidateAllowed(int cellIndex, int digitIndex) {
        // Find the row & column base on the cell number
        int rowIndex = cellIndex / 9;
        // Reads rowUsed, colUsed and blockUsed, so the answer reflects the board only after
        // explainHint has rebuilt those tables.
        int colIndex = cellIndex % 9;

        if (rowUsed[rowIndex][digitIndex]!=0) {
            return false;
        }

        if (colUsed[colIndex][digitIndex]!=0) {
            return false;
        }

        if (blockUsed[GridRenderer.blockIndex[cellIndex]][digitIndex]!=0) {
            return false;
        }
        return true;
    }
    //
    // Given a cell index return a string of candidate digits
    //
    public final String listCandidates(int cellIndex) {
        // The local candidates and values hide the fields of the same names. This method works
        // from the board string alone, not from the masks.
        String candidates = "";
        char[] values = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

        // Skip cell if it is non-blank (value found/entered)

        if (cellValue(cellIndex)!=0) {
            return "";
        }

        for (int digitIndex = 1; digitIndex <= 9; digitIndex++) {
            // values maps the digit to its character, so canPlace can compare directly with board
            // characters.
            if (canPlace(cellIndex, (values[digitIndex])))
                candidates = candidates + Integer.toString(digitIndex);
        }
        return candidates;
    }

    // Check to see if value is currently used in row, col, or block,
    // excluding the cell itself.

    private boolean canPlace(int cellIndex, char charValue) {

        // Scans the cell's row, column and block in the board string and fails on the first other
        // cell holding the same character.
        int cellRow = cellIndex / 9;
        int cellCol = cellIndex % 9;

        // check row
        for (int i = 0; i < 9; i++) {
            if (i != cellCol && board.charAt(9*cellRow+i) == charValue) {
                return false;
            }
        }

        // check column
        for (int i = 0; i < 9; i++) {
            if (i != cellRow && board.charAt(9*i+cellCol) == charValue) {
                return false;
            }
        }

        // check small block (3x3 square)
        int blockRow = cellRow / 3;
        int blockCol = cellCol / 3;
        for (int i = blockRow * 3; i < (blockRow + 1) * 3; i++) {
            for (int j = blockCol * 3; j < (blockCol + 1) * 3; j++) {
                // Block cells that share the cell's row or column are skipped, because the row and
                // column loops above have already checked them.
                if (i != cellRow && j != cellCol && board.charAt(9*i+j) == charValue) {
                    return false;
                }
            }
        }
        return true;
    }

    //
    // Add points to the current score.
    //
    public final void addToScore(int points) {
        // Parses, adds and stores the score back as text, so "120" plus 30 becomes "150". A
        // non-numeric score makes parseInt throw.
        score=Integer.toString(points+Integer.parseInt(score));
    }
    //
    // Return the two-digit indices of the cells in the same row,
    // column and block that hold this cell's value.
    //
    public final String conflictsOf(int rowIndex, int colIndex) {
        // For a filled cell, collects the two-digit indices of other cells in its row, column and
        // block that hold the same digit. Non-matching cells contribute an empty string.
        StringBuffer buf = new StringBuffer("");
        int i;
        String rcValue = "";
        // Builds the cell index from row and column; a blank cell reports no conflicts at all.
        int value = cellValue(rowIndex * 9 + colIndex);

        // if blank, return ""
        if (value == 0)
            return "";

        // check row
        for (i = 0; i < 9; i++)
            if (i != colIndex) {
                rcValue = "";
                if (cellValue(rowIndex * 9 + i) == value)
                    rcValue = Integer.toString(rowIndex * 9 + i);
                // Pads to two digits, so 3 becomes "03" and the result can be split every two
                // characters.
                if (rcValue.length() == 1)
                    rcValue="0"+rcValue;
                buf.append(rcValue);
            }

        // check column
        for (i = 0; i < 9; i++)
            if (i != rowIndex) {
                rcValue = "";
                if (cellValue(i * 9 + colIndex) == value)
                    rcValue = Integer.toString(i * 9 + colIndex);
                if (rcValue.length() == 1)
                    rcValue="0"+rcValue;
                buf.append(rcValue);
            }

        // check small block (3x3 square)
        int blockRow = rowIndex / 3;
        int blockCol = colIndex / 3;
        int j;
        for (i = blockRow * 3; i < (blockRow + 1) * 3; i++)
            for (j = blockCol * 3; j < (blockCol + 1) * 3; j++)
                if (i != rowIndex && j != colIndex) {
                    rcValue = "";
                    if (cellValue(i * 9 + j) == value)
                        rcValue = Integer.toString(i * 9 + j);
                    if (rcValue.length() == 1)
                        rcValue="0"+rcValue;
                    buf.append(rcValue);
                }

        return buf.toString();
    }
    public final String findConflicts() {
        // Joins the conflict lists of all 81 cells. A clashing pair appears twice, once from each
        // side; for example, 5 at cells 0 and 3 yields "03" and later "00".
        StringBuffer buf = new StringBuffer("");
        int rowIndex, colIndex;

        for (rowIndex = 0; rowIndex < 9; rowIndex++) {
            for (colIndex = 0; colIndex < 9; colIndex++) {
                buf.append(conflictsOf(rowIndex, colIndex));
            }
        }
        return buf.toString();
    }
    public final int countEmptyCells() {

        // Counts blanks in the first 81 characters only; the flag digits that follow are not
        // counted.
        int emptyCount=0;

        for(int i=0;i<81;i++) {
           if(board.charAt(i)=='0') {
              emptyCount++;
           }
        }
        return emptyCount;
    }
    //
    // Get the flag digit stored for a given cell.
    //
    public final int readFlag(int cellIndex) {

       // An index outside 0 to 80 reads as flag 0.
       int digit=0;

       if(cellIndex < 0 || cellIndex > 80) {
          return digit;
       }
       // The flag for cell i sits at position 81+i. A non-digit character there makes parseInt
       // throw.
       String p=board.substring(81+cellIndex,81+cellIndex+1);
       digit=Integer.parseInt(p);
       return digit;
    }
    //
    // Write the flag digit for a given cell.
    //
    public final void writeFlag(int cellIndex,int digit) {
       // Replaces one character. A digit outside 0 to 9 would lengthen the board and shift every
       // later flag.
       board=board.substring(0,81+cellIndex)+Integer.toString(digit)+board.substring(81+cellIndex+1);
    }
    public final int cellValue(int cellIndex) {
       // An index outside 0 to 80, or a non-digit character, yields 0, the same as a blank.
       int digit=0;

       if(cellIndex < 0 || cellIndex > 80) {
          return digit;
       }
       switch(board.charAt(cellIndex)) {
                case '0' : digit=0; break;
                case '1' : digit=1; break;
                case '2' : digit=2; break;
                case '3' : digit=3; break;
                case '4' : digit=4; break;
                case '5' : digit=5; break;
                case '6' : digit=6; break;
                case '7' : digit=7; break;
                case '8' : digit=8; break;
                case '9' : digit=9; break;
       }
       return digit;
    }
    //
    // Clear the flagged cells and reset score and state
    //
    public final void reset() {

        // Only cells whose flag is nonzero are blanked; cells flagged 0 keep their digits.
        for (int cellIndex = 0; cellIndex < 81; cellIndex++) {
            if (readFlag(cellIndex) != 0)
                setCell(cellIndex, 0);
        }
        // Score and state go back to their starting values: "0" and in play.
        score="0";
        state=0;
    }
    //
    // Assign a digit to a cell index
    //
    public final void setCell(int cellIndex,int digit) {
    // The same single-character rule as in writeFlag applies here. A digit of 0 blanks the cell.
    board=board.substring(0,cellIndex)+Integer.toString(digit)+board.substring(cellIndex+1);
    }
    /**
     * Writes the fields in the order the constructor reads them. explainHint relies on that round
     * trip to copy a record before a trial guess, so the score must contain no spaces.
     */
    public final String toSaveString() {
        return Integer.toString(id)+" "+Integer.toString(level)+" "
                +score+" "+Integer.toString(state)+" "+board;
    }
    /**
     * Returned by solve when it gets stuck; a successful solve returns 0.
     */
    private final static int ERROR = -1;
}
